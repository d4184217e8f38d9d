package com.draratro.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;

/**
 * Stand-in for a JMF Player, which cannot render on this machine: it plays nothing, its media time
 * runs with the clock while it is started and not stalled, and it posts the events it is given to its
 * controller listeners. Members other than those below do nothing.
 */
public class PlayerStub implements InvocationHandler {

  /**
   * The Player backed by this stand-in.
   */
  public final Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, this);
  
  /**
   * The controller listeners of the player.
   */
  public final List<ControllerListener> listeners = new ArrayList<ControllerListener>();
  
  private boolean started;
  private boolean stalled;
  private long mediaTime;
  private long since;
  
  /**
   * Stalls the media time, as when the data is not there, or lets it run again.
   */
  public synchronized void stall(boolean stalled) {
    setRunning(started, stalled);
  }
  
  /**
   * Sends an event to the controller listeners.
   */
  public void post(ControllerEvent event) {
    ControllerListener[] result;
    synchronized (this) {
      result = listeners.toArray(new ControllerListener[0]);
    }
    for (ControllerListener listener : result) {
      listener.controllerUpdate(event);
    }
  }
  
  private long getMediaNanoseconds() {
    return started && !stalled ? mediaTime + System.nanoTime() - since : mediaTime;
  }
  
  private void setRunning(boolean started, boolean stalled) {
    mediaTime = getMediaNanoseconds();
    since = System.nanoTime();
    this.started = started;
    this.stalled = stalled;
  }
  
  /**
   * Any method not handled below, such as getMediaTime or setMediaTime, does nothing and returns
   * null here, whereas a JMF Player would act on it.
   */
  public synchronized Object invoke(Object proxy, Method method, Object[] args) {
    Object result = null;
    String name = method.getName();
    
    if (name.equals("start") || name.equals("stop")) {
      setRunning(name.equals("start"), stalled);
    } else if (name.equals("getState")) {
      // Only Started or Realized is ever reported here, while a JMF Player that has been stopped
      // after starting reports Prefetched.
      result = started ? Controller.Started : Controller.Realized;
    } else if (name.equals("getRate")) {
      result = 1f;
    } else if (name.equals("getMediaNanoseconds")) {
      result = getMediaNanoseconds();
    } else if (name.equals("addControllerListener")) {
      listeners.add((ControllerListener) args[0]);
    } else if (name.equals("removeControllerListener")) {
      listeners.remove(args[0]);
    }
    
    return result;
  }
  
}

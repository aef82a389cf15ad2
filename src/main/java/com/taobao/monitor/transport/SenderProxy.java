/*
 * Singleton Sender that forwards each send to a replaceable delegate; the default delegate
 * discards everything.
 */
package com.taobao.monitor.transport;

public class SenderProxy implements Sender {
  private Sender delegate =
      new Sender() {
        @Override
        public void send(String topic, String data) {}
      };

  private SenderProxy() {}

  public static SenderProxy getInstance() {
    return Holder.INSTANCE;
  }

  public SenderProxy setDelegate(Sender delegate) {
    this.delegate = delegate;
    return this;
  }

  @Override
  public void send(String topic, String data) {
    // Setting a null delegate through setDelegate makes send a silent no-op rather than a failure.
    if (delegate != null) {
      delegate.send(topic, data);
    }
  }

  private static class Holder {
    static final SenderProxy INSTANCE = new SenderProxy();
  }
}

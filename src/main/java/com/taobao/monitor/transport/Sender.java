/*
 * Sends a data string under a topic.
 */
package com.taobao.monitor.transport;

public interface Sender {
  void send(String topic, String data);
}

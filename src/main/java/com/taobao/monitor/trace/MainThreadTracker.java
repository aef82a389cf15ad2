/*
 * Wraps a TrackerImpl. Each recording call (begin, event, stage, the three biz calls, addProperty,
 * addStatistic and both forms of end) is packed into a Runnable and posted through post2. Queries
 * and structural calls (topicSession, isAlive, addChild, removeChild, setNeedUpload, accept,
 * getStageList) go straight to the node on the caller's thread. Posted calls return this at once,
 * before the node has changed, so chaining works, but their effects appear later and in posting
 * order.
 */
package com.taobao.monitor.trace;

import com.taobao.monitor.Global;
import com.taobao.monitor.trace.model.Stage;

import java.util.List;
import java.util.Map;

// Forwards tracking calls to the wrapped tracker on the global handler
public class MainThreadTracker implements NestableTracker, TraceNodeListener {
  /**
   * Every call ends at this node; the wrapper keeps no state of its own.
   */
  private final TrackerImpl node;

  public MainThreadTracker(TrackerImpl node) {
    // A null node is rejected at construction, since every method dereferences it.
    if (node == null) {
      throw new IllegalArgumentException();
    }
    this.node = node;
  }

  @Override
  public String topicSession() {
    return node.topicSession();
  }

  @Override
  public Tracker begin() {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.begin();
          }
        });
    return this;
  }

  @Override
  public Tracker event(final String tag, final Map<String, Object> data) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.event(tag, data);
          }
        });
    return this;
  }

  @Override
  public Tracker stage(final String stage, final long time) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.stage(stage, time);
          }
        });
    return this;
  }

  @Override
  public Tracker addBiz(final String bizCode, final Map<String, Object> bizArgs) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.addBiz(bizCode, bizArgs);
          }
        });
    return this;
  }

  @Override
  public Tracker addBizAbTest(final String arg1, final Map<String, Object> arg2) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.addBizAbTest(arg1, arg2);
          }
        });
    return this;
  }

  @Override
  public Tracker addBizStage(final String bizCode, final Map<String, Object> bizArgs) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.addBizStage(bizCode, bizArgs);
          }
        });
    return this;
  }

  @Override
  public Tracker addProperty(final String key, final Object value) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.addProperty(key, value);
          }
        });
    return this;
  }

  @Override
  public Tracker addStatistic(final String key, final Object value) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.addStatistic(key, value);
          }
        });
    return this;
  }

  @Override
  public boolean isAlive() {
    return node.isAlive();
  }

  @Override
  public Tracker end() {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.end();
          }
        });
    return this;
  }

  @Override
  public Tracker end(final boolean upload) {
    post2(
        new Runnable() {
          @Override
          public void run() {
            node.end(upload);
          }
        });
    return this;
  }

  public Tracker getTracker() {
    return node;
  }

  @Override
  public void addChild(Tracker child) {
    node.addChild(child);
  }

  @Override
  public void removeChild(Tracker child) {
    node.removeChild(child);
  }

  @Override
  public Tracker setNeedUpload(boolean upload) {
    // Unlike end(boolean), this flag is set on the node at once, so it is applied before any end
    // call that is still queued.
    node.setNeedUpload(upload);
    return this;
  }

  private void post2(Runnable runnable) {
    // Each Runnable captures its arguments by reference, so a map passed in is read when the
    // Runnable runs; changes the caller makes to it in between are seen.
    Global.instance().handler().post(runnable);
  }

  @Override
  public void accept(TraceNode node) {
    this.node.accept(node);
  }

  public List<Stage> getStageList() {
    // Returns the TraceNode's stage list itself, not a copy, so the caller sees later additions.
    return this.node.getTraceNode().getStages();
  }
}

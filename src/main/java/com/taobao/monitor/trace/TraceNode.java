/*
 * Accumulates one node of a trace tree: stages, dimensions, properties, business entries, and
 * counts of child names and dimension keys. The node is identified by a slash-separated path whose
 * last segment becomes its name. Package-private add and put methods fill the collections and
 * return this for chaining, while the public getters hand out the live collections. Maps are
 * ConcurrentHashMaps, and the linked lists are written only while synchronized on the list itself.
 */
package com.taobao.monitor.trace;

import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.monitor.trace.model.BizBean;
import com.taobao.monitor.trace.model.Dimension;
import com.taobao.monitor.trace.model.Stage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceNode {
  private final String path;
  private final String name;
  private final boolean detached;
  private final boolean countKeys;
  /**
   * Read from uptimeMillis when the object is built, so it excludes deep-sleep time and compares
   * only with other uptime readings.
   */
  private long startTime = SystemClock.uptimeMillis();
  //管理包含的子节点
  private List<TraceNode> children;
  //阶段的统计
  private List<Stage> stages;
  //维度数据统计
  private List<Dimension> dimensions;
  private Map<String, Object> bizProperties;
  //统计子节点名称与 key 的出现次数
  private Map<String, Integer> keyCounts;

  //属性
  private Map<String, Object> properties;
  //Biz 业务数据
  private List<BizBean> bizList;
  /**
   * Maps a business code to its BizBean, so a second call for the same code finds the bean already
   * in bizList instead of adding another.
   */
  private Map<String, BizBean> bizMap;

  /**
   * The name is the text after the last slash: "a/b/c" gives "c", "abc" stays "abc", and a
   * trailing slash as in "a/b/" keeps the whole path as the name.
   */
  TraceNode(String path, boolean detached, boolean countKeys) {
    this.path = path;
    int index = path.lastIndexOf("/");
    if (index != -1) {
      if (path.length() > index + 1) {
        this.name = path.substring(index + 1);
      } else {
        this.name = path;
      }
    } else {
      this.name = path;
    }
    this.detached = detached;
    this.countKeys = countKeys;
    init();
  }

  private void init() {
    children = new LinkedList<>();
    stages = new LinkedList<>();
    dimensions = new LinkedList<>();
    bizProperties = new ConcurrentHashMap<>();
    keyCounts = new ConcurrentHashMap<>();
    properties = new ConcurrentHashMap<>();
    bizList = new LinkedList<>();
    bizMap = new ConcurrentHashMap<>();
  }

  public String getPath() {
    return path;
  }

  TraceNode addStage(Stage stage) {
    if (stage != null) {
      //stage不能为空
      synchronized (stages) {
        stages.add(stage);
      }
    }
    return this;
  }

  TraceNode addDimension(Dimension dimension) {
    if (dimension != null) {
      synchronized (dimensions) {
        dimensions.add(dimension);
      }
    }
    return this;
  }

  TraceNode putProperty(String key, Object value) {
    // Null keys or values are dropped silently, which also avoids the exception ConcurrentHashMap
    // throws for nulls.
    if (value != null && key != null) {
      properties.put(key, value);
    }
    return this;
  }

  TraceNode putBizProperty(String key, Object value) {
    if (value != null && key != null) {
      bizProperties.put(key, value);
    }
    return this;
  }

  TraceNode addBiz(String bizCode, Map<String, Object> args) {
    // The first call for a code creates the BizBean and registers it in both bizMap and bizList;
    // later calls only pass args to the existing bean.
    if (bizCode != null) {
      BizBean bizBean = bizMap.get(bizCode);
      if (bizBean == null) {
        bizBean = new BizBean(bizCode, args);
        bizMap.put(bizCode, bizBean);
        synchronized (bizList) {
          bizList.add(bizBean);
        }
      }
      bizBean.addProperties(args);
    }
    return this;
  }

  TraceNode addBizAbTest(String arg1, Map<String, Object> arg2) {
    // Same lookup-or-create step as addBiz, but a new bean starts with null args and the map is
    // handed to addAbTest.
    if (arg1 != null) {
      BizBean bizBean = bizMap.get(arg1);
      if (bizBean == null) {
        bizBean = new BizBean(arg1, null);
        bizMap.put(arg1, bizBean);
        synchronized (bizList) {
          bizList.add(bizBean);
        }
      }
      bizBean.addAbTest(arg2);
    }
    return this;
  }

  //业务阶段
  TraceNode addBizStage(String bizCode, Map<String, Object> args) {
    // Same lookup-or-create step again; the map goes to the bean's addStage.
    if (bizCode != null) {
      BizBean bizBean = bizMap.get(bizCode);
      if (bizBean == null) {
        bizBean = new BizBean(bizCode, null);
        bizMap.put(bizCode, bizBean);
        synchronized (bizList) {
          bizList.add(bizBean);
        }
      }
      bizBean.addStage(args);
    }
    return this;
  }

  //添加子节点（维度的统计）
  TraceNode addChild(TraceNode child) {
    // Adds one to the count for the child's name. If the child has countKeys set, it also adds one
    // for each dimension name, appended to the child name with its first letter upper-cased: a
    // child "page" with dimension "load" counts "page" and "pageLoad". A child with an empty name
    // is ignored entirely.
    if (child != null) {
      String childName = child.name;
      if (TextUtils.isEmpty(childName)) {
        return this;
      }
      Integer count = keyCounts.get(childName);
      if (count == null) {
        keyCounts.put(childName, 1);
      } else {
        keyCounts.put(childName, count + 1);
      }

      if (child.countKeys) {
        for (Dimension kv : child.dimensions) {
          char[] cs = kv.getName().toCharArray();
          // Subtracting 32 turns an ASCII lower-case letter into upper case; characters below 'a',
          // such as upper-case letters or digits, are left alone.
          if (cs[0] >= 'a') {
            cs[0] -= 32;
          }
          String val = childName + String.valueOf(cs);
          Integer c = keyCounts.get(val);
          if (c == null) {
            keyCounts.put(val, 1);
          } else {
            keyCounts.put(val, c + 1);
          }
        }
      }

      synchronized (children) {
        // Only attached children are stored in the list; a detached child has still been counted
        // in keyCounts above.
        if (!child.detached) {
          children.add(child);
        }
      }
    }
    return this;
  }

  TraceNode copy() {
    // The copy takes this node's name as its path and gets a fresh start time and empty children,
    // stages and biz data. It shares the very same dimensions and properties objects, so later
    // additions to either node show up in both.
    TraceNode newNode = new TraceNode(name, detached, countKeys);
    newNode.dimensions = this.dimensions;
    newNode.properties = this.properties;
    return newNode;
  }

  public long getStartTime() {
    return startTime;
  }

  public List<TraceNode> getChildren() {
    return children;
  }

  public List<Stage> getStages() {
    return stages;
  }

  public List<Dimension> getDimensions() {
    return dimensions;
  }

  public List<BizBean> getBizList() {
    return bizList;
  }

  public Map<String, Object> getBizProperties() {
    return bizProperties;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public Map<String, Integer> getKeyCounts() {
    return keyCounts;
  }

  @Override
  public String toString() {
    return path;
  }
}

/*
 * Carrier exchanged by the client and server: a route path plus a set of named ActionHandler
 * parameters, serialisable and printed as JSON.
 */
package cn.selronia.airserver;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.utils.CollectUtil;

import com.alibaba.fastjson2.JSON;

import java.io.Serializable;
import java.util.Set;

public class Message implements Serializable {

    private String path;
    private Set<ActionHandler.Param> params;

    public Message(String path, Set<ActionHandler.Param> params) {
        this.path = path;
        this.params = params;
    }

    public Message(String path, ActionHandler.Param... params) {
        this.path = path;
        // The varargs form is used for replies, and CollectUtil.setOf turns the given parameters
        // into the set.
        this.params = CollectUtil.setOf(params);
    }

    /**
     * The empty constructor with setters lets serialisers build the object field by field.
     */
    public Message() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Set<ActionHandler.Param> getParams() {
        return params;
    }

    public void setParams(Set<ActionHandler.Param> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // fastjson2 renders the path and params as a JSON string.
        return JSON.toJSONString(this);
    }
}

package cn.selronia.airserver.action;

import cn.selronia.airserver.action.annotation.Action;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide registry of the @Action methods of the controller beans, by path.
 */
public class ActionHandler {

    /**
     * Each list keeps registration order, which match relies on to settle ties.
     */
    private final Map<String, List<MethodNode>> nodes = new HashMap<>();

    private ActionHandler() {
    }

    /**
     * Registers each @Action method of each bean under each of its values, in the order given.
     */
    public void init(Collection<Object> beans) {
        for (Object bean : beans) {
            // getMethods includes inherited public methods and returns them in no fixed order, so
            // ties between two methods of one bean are not ordered.
            for (Method method : bean.getClass().getMethods()) {
                Action action = method.getAnnotation(Action.class);
                if (null != action) {
                    for (String path : action.value()) {
                        // Calling init again appends rather than replaces: a path then holds the
                        // methods of both beans, and ties go to the earlier one.
                        nodes.computeIfAbsent(path, key -> new ArrayList<>()).add(new MethodNode(bean, method));
                    }
                }
            }
        }
    }

    /**
     * The method under path with most of its parameter names among params, the first registered on
     * a tie; null when nothing is registered under path.
     */
    public MethodNode match(String path, Set<Param> params) {
        Set<String> names = new HashSet<>();
        params.forEach(param -> names.add(param.getName()));
        MethodNode best = null;
        // Starts below zero so a method with no matching names can still be picked; with no names
        // at all, the first one registered wins.
        long bestCount = -1;
        for (MethodNode node : nodes.getOrDefault(path, List.of())) {
            // Only names count, never types or values. For example, {result} against hello(name)
            // and helloed(result) scores 0 and 1, so helloed wins.
            long count = node.parameters.stream().filter(parameter -> names.contains(parameter.getName())).count();
            // Strictly greater, so a later method with an equal count never displaces the first.
            if (count > bestCount) {
                best = node;
                bestCount = count;
            }
        }
        return best;
    }

    /**
     * A param for each entry of data; an empty set, still open to additions, for null data.
     */
    public Set<Param> getParm(JSONObject data) {
        Set<Param> params = new HashSet<>();
        if (null != data) {
            data.forEach((name, value) -> params.add(new Param(name, value)));
        }
        return params;
    }

    /**
     * Equality is identity, so a set can hold two params of one name; invoke then keeps whichever
     * it meets last.
     */
    public static class Param implements Serializable {

        private final String name;
        private final Object value;

        public Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }

    public static class MethodNode {

        private final Object bean;
        private final Method method;
        private final List<Parameter> parameters;

        MethodNode(Object bean, Method method) {
            this.bean = bean;
            this.method = method;
            // List.of copies the array, so parameters cannot change after construction.
            this.parameters = List.of(method.getParameters());
        }

        /**
         * Binds each parameter by name: a value of the parameter's type as it is, any other
         * converted by fastjson, a missing one null. What the method throws comes wrapped in an
         * InvocationTargetException.
         */
        public Object invoke(Set<Param> params) throws Exception {
            Map<String, Object> values = new HashMap<>();
            params.forEach(param -> values.put(param.getName(), param.getValue()));
            Object[] args = new Object[parameters.size()];
            for (int i = 0; i < args.length; i++) {
                Parameter parameter = parameters.get(i);
                Object value = values.get(parameter.getName());
                // isInstance is always false for a primitive type, so an int parameter is
                // converted even from an Integer. A missing value stays null, which Method.invoke
                // rejects for a primitive.
                args[i] = null == value || parameter.getType().isInstance(value)
                        ? value
                        : JSON.parseObject(JSON.toJSONString(value), parameter.getParameterizedType());
            }
            return method.invoke(bean, args);
        }

        public boolean hasReturn() {
            // Only void counts as no return; a method returning Void still has one.
            return void.class != method.getReturnType();
        }
    }

    /**
     * The nested class is initialized on the first me(), and class initialization makes that
     * single instance visible to every thread.
     */
    private static class Holder {
        final static ActionHandler ME = new ActionHandler();
    }

    public static ActionHandler me() {
        return Holder.ME;
    }
}

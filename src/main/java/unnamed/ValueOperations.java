package unnamed;

/**
 * The SMIL values of an animation as interpolator keys and key values: the
 * values list, else from/to/by (a to or by animation starts at the underlying
 * value), spaced by keyTimes or evenly, by distance when paced, and held in
 * steps when discrete; additive "sum" adds the underlying value. A spline runs
 * as linear and the time sensor's loop repeats the simple duration, so the
 * method, accumulate, keySplines, repeat, textLength and alignmentBaseline
 * arguments do not change the result. Subclasses give the arithmetic of one
 * kind of value.
 */
public abstract class ValueOperations {
    private Float[] keys;
    private Object[] keyValues;

    /**
     * @param start the from value, @param add the by value, @param end the to value,
     * @param begin the underlying value, @param values the values list (null: none)
     */
    public ValueOperations(Object start, Object add, Object end, Object begin, Object[] values, String method,
                           String additiveType, String accumulateType, Float[] keySplines, Float[] keyTimes,
                           String calcMode, TimeValue repeatDur, TimeValue repCount, Float textLength,
                           boolean alignmentBaseline) {
        Object[] list = values;
        if (list == null) {
            Object first = start != null ? start : begin;
            list = createArray(2);
            list[0] = first;
            list[1] = end != null ? end : add(first, add);
        }
        if ("sum".equals(additiveType) && begin != null && (values != null || start != null)) {
            for (int i = 0; i < list.length; i++) {
                list[i] = add(begin, list[i]);
            }
        }
        int n = list.length;
        boolean discrete = "discrete".equals(calcMode);
        float[] times = new float[n + 1];
        float total = 0;
        for (int i = 1; i < n && "paced".equals(calcMode); i++) {
            total += difference(list[i - 1], list[i]);
            times[i] = total;
        }
        for (int i = 0; i < n; i++) {
            if (total > 0) {
                times[i] = times[i] / total;
            } else if (keyTimes != null && keyTimes.length == n) {
                times[i] = keyTimes[i].floatValue();
            } else {
                times[i] = n == 1 ? 0 : (float)i / (discrete ? n : n - 1);
            }
        }
        times[n] = 1;
        // A discrete animation, or a single value, holds each value up to the next key time.
        boolean steps = discrete || n == 1;
        keys = new Float[steps ? 2 * n : n];
        keyValues = createArray(keys.length);
        for (int i = 0; i < n; i++) {
            int k = steps ? 2 * i : i;
            keys[k] = new Float(times[i]);
            keyValues[k] = list[i];
            if (steps) {
                keys[k + 1] = new Float(times[i + 1]);
                keyValues[k + 1] = list[i];
            }
        }
    }

    public Float[] getKeys() {
        return keys;
    }

    public Object[] getKeyValues() {
        return keyValues;
    }

    public abstract Object[] createArray(int size);

    public abstract float difference(Object a, Object b);

    public abstract Object add(Object node, Object repeat);
}

package unnamed;

import java.util.StringTokenizer;

/**
 * The part of a file an encoder works on, in seconds: "time step", "time start end" or
 * "time start end step". An end below 0 means the end of the file.
 */
public class TimeRange
{
    private double start = 0.0;
    private double end = -1.0;
    private double step = 0.0;

    public void parse(String text)
    {
        StringTokenizer st = new StringTokenizer(text);
        if (st.hasMoreTokens() && !Character.isDigit(text.trim().charAt(0)))
            st.nextToken(); // the unit word, "time"
        double[] v = new double[st.countTokens()];
        for (int i = 0; i < v.length; i++)
            v[i] = Double.parseDouble(st.nextToken());
        if (v.length == 1)
            step = v[0];
        if (v.length >= 2)
        {
            start = v[0];
            end = v[1];
        }
        if (v.length >= 3)
            step = v[2];
    }

    public double getStart()
    {
        return start;
    }

    public double getEnd()
    {
        return end;
    }

    public double getStep()
    {
        return step;
    }
}

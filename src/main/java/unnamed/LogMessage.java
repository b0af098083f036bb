package unnamed;

import java.util.EventObject;

/**
 * A conversion message sent by a service to its listeners. The type is
 * 0 info, 1 debug, 2 warning, 3 error or 4 fatal.
 */
public class LogMessage extends EventObject
{
    private final int type;
    private final int code;
    private final String text;

    public LogMessage(Object source, int type, int code, String text)
    {
        super(source);
        this.type = type;
        this.code = code;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public int getCode()
    {
        return code;
    }

    public String getText()
    {
        return text;
    }

    public String toString()
    {
        return text;
    }
}

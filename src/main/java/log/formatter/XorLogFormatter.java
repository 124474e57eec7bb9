/*
 * Formats lines like LogFormatter, then XORs every byte of the default-charset encoding of the
 * line with a fixed mask. Applying xorString twice to the same text restores it when its bytes
 * survive a round trip through the default charset.
 */
package log.formatter;

import log.LogEvent;

/**
 * @cs 异或加密，对格式化后的日志内容逐字节异或
 */
public class XorLogFormatter extends LogFormatter
{
    @Override
    public String format(LogEvent event)
    {
        String log = super.format(event);
        return xorString(log);
    }

    public static String xorString(String message)
    {
        if (message != null)
        {
            byte[] b = message.getBytes();
            xorBytes(b);
            message = new String(b);
        }
        return message;
    }

    public static byte[] xorBytes(byte[] a)
    {
        if (a != null)
        {
            for (int i = 0; i < a.length; i++)
            {
                a[i] ^= 0x02;
            }
        }
        return a;
    }
}

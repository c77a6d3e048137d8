package oracle.oats.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.oats.i18n.CommonResourceBundle;

/**
 * Exception class that implements support for robust internationalization using
 * a combination of String resource bundles and parameterized arguments.
 */
public abstract class AbstractInternationalizedException extends Exception implements InternationalizedException {

    private static final long serialVersionUID = 1L;

    private final String m_bundle;

    protected String m_key = null;

    protected Object[] m_parts = null;

    /**
     * Constructor
     */
    public AbstractInternationalizedException(String rb) {
        // The key is passed to super only as a placeholder; getMessage is overridden and builds
        // the text from the bundle.
        super(InternationalizedException.GENERIC_KEY);
        this.m_bundle = rb;
        this.m_key = InternationalizedException.GENERIC_KEY;
        this.m_parts = new Object[0];
    }

    /**
     * Constructor
     */
    public AbstractInternationalizedException(String rb, Throwable cause) {
        super(InternationalizedException.GENERIC_KEY, cause);
        this.m_bundle = rb;
        this.m_key = InternationalizedException.GENERIC_KEY;
        this.m_parts = new Object[0];
    }

    /**
     * Construct an InternationalizedException with the given key, array of
     * parameters to replace 1 for 1 in the resource text, and a root cause
     * exception that should also be captured
     */
    public AbstractInternationalizedException(String rb, String key, Object[] parts, Throwable cause) {
        super(key == null ? InternationalizedException.GENERIC_KEY : key, cause);
        this.m_bundle = rb;
        this.m_key = (key == null ? InternationalizedException.GENERIC_KEY : key);
        this.m_parts = parts;
        // A null parts array becomes empty, so MessageFormat and the fallback loop never see null.
        if (this.m_parts == null) {
            this.m_parts = new Object[0];
        }
    }

    @Override
    public String getErrorDescription(Locale locale) {
        CommonResourceBundle rb = CommonResourceBundle.getBundle(this.m_bundle);
        String fmtStr = null;
        // A missing bundle throws from the lookup and lands in the empty catch below, which leaves
        // fmtStr null. A key missing from an existing bundle comes back as the key itself and goes
        // through MessageFormat, not the fallback.
        try {
            fmtStr = rb.getString(this.m_key, locale);
        } catch (MissingResourceException e) {

        }
        if (fmtStr == null || "".equals(fmtStr)) {
            // Fallback text is the key followed by indexed parts. For example, key
            // "sessionNotFound" with parts {"s1", null} gives "sessionNotFound{0=s1}{1=null}".
            StringBuilder fmt = new StringBuilder(this.m_key);
            if (this.m_parts != null) {
                for (int i = 0; i < this.m_parts.length; i++) {
                    if (this.m_parts[i] != null) {
                        fmt.append("{").append(i).append("=").append(this.m_parts[i].toString()).append("}");
                    } else {
                        fmt.append("{").append(i).append("=null}");
                    }
                }
            }
            fmtStr = fmt.toString();
        } else {
            // MessageFormat rules apply: {n} is replaced by part n, and single quotes act as
            // escapes, so a literal quote must be written ''.
            fmtStr = MessageFormat.format(fmtStr, this.m_parts);
        }

        // Every description ends with "(message id=<key>)", so the key stays visible in any
        // locale.
        return new StringBuilder(String.valueOf(fmtStr)).append("\\n\\n").append("(message id=").append(this.m_key)
                .append(")").toString();
    }

    @Override
    public String getDescription() {
        return this.m_key;
    }

    @Override
    public Object[] getMessageParts() {
        // Returns the internal array itself; changing its elements changes later messages.
        return this.m_parts;
    }

    @Override
    public String getMessage() {
        // Always English, whatever the JVM default; getLocalizedMessage uses the default locale at
        // call time.
        return getErrorDescription(Locale.ENGLISH);
    }

    @Override
    public String getLocalizedMessage() {
        return getErrorDescription(Locale.getDefault());
    }

    /**
     * Get the root AbstractInternationalizedException object from an exception
     * chain.
     * 
     * @return the root InternationalizedException object from an exception chain.
     */
    public AbstractInternationalizedException getRootAbstractInternationalizedException() {
        AbstractInternationalizedException aie = this;
        Throwable t = aie;
        // Same 100-step cap; returns the deepest AbstractInternationalizedException in the chain,
        // or this.
        for (int i = 0; i < 100 && t.getCause() != null; i++) {
            t = t.getCause();
            if (t instanceof AbstractInternationalizedException) {
                aie = (AbstractInternationalizedException) t;
            }
        }
        return aie;
    }

    /**
     * Get the original or root cause of the exception
     * 
     * @return the original, or root cause, of the stack.
     */
    public Throwable getRootCause() {
        // Null when there is no cause; otherwise the last link within 100 steps.
        Throwable t = this.getCause();
        if (t == null) {
            return null;
        }
        int i = 0;
        for (; i < 100 && t.getCause() != null; i++) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * @return Returns the resourceBundle.
     */
    public String getBundleId() {
        return this.m_bundle;
    }
}

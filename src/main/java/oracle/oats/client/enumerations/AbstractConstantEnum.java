/*
 * Supports sets of constants declared as public static final fields of a subclass, identifying
 * each constant by which field holds that exact instance. toString and toInt scan the subclass's
 * public fields for the one referring to this and cache its name or array position; toEnum and
 * listValues scan the same fields to find a constant by case-insensitive name or to list them all.
 * Serialization carries the field name, and readResolve swaps the deserialized copy for the
 * existing static instance so == comparisons keep holding.
 */
package oracle.oats.client.enumerations;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import oracle.oats.exception.OperationFailedException;

public abstract class AbstractConstantEnum implements Serializable
{
  /**
   * Transient because writeObject writes the name itself; filled by readObject or lazily by
   * toString.
   */
  private transient String m_fieldName;
  private int m_intIndex;

  public AbstractConstantEnum()
  {
    // -99999 marks that no index was given, so toInt derives one from field position on its first
    // call.
    m_intIndex = -99999;
  }

  public AbstractConstantEnum(int intIndex)
  {
    m_intIndex = intIndex;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    try
    {
      Class clazz = getClass();
      Field[] fields = clazz.getDeclaredFields();
      for (int i = 0; i < fields.length; i++)
      {
        int mod = fields[i].getModifiers();
        // Only public static final fields count, and get(null) reads the static value so the
        // identity test finds the field holding this instance.
        if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && Modifier.isPublic(mod))
        {
          if (this == fields[i].get(null))
          {
            String fName = fields[i].getName();
            out.writeObject(fName);
            // ObjectOutputStream.write(int) emits a single byte holding the low eight bits of the
            // index.
            out.write(m_intIndex);
          }
        }
      }
    }
    catch (IllegalAccessException ex)
    {

    }
  }

  private void readObject(ObjectInputStream in) throws IOException
  {
    try
    {
      m_fieldName = (String) in.readObject();
    }
    catch (ClassNotFoundException ex)
    {
      throw new IOException(ex.getMessage());
    }

    try
    {
      m_intIndex = in.readInt();
    }
    catch (Exception e)
    {
      // Any failure reading the index falls back to the -99999 marker, so toInt recomputes it
      // later.
      m_intIndex = -99999;
    }
  }

  public Object readResolve() throws ObjectStreamException
  {
    try
    {
      Class clazz = getClass();
      // getField looks up a public field by the restored name; an unknown or null name ends in the
      // InvalidObjectException below, with the original exception as its cause.
      Field field = clazz.getField(m_fieldName);
      return field.get(null);
    }
    catch (Exception ex)
    {
      InvalidObjectException newEx = new InvalidObjectException("Failed to resolve object");
      newEx.initCause(ex);
      throw newEx;
    }
  }

  public int toInt()
  {
    if (m_intIndex != -99999)
      return m_intIndex;

    // The index is the position in the whole getFields array, which also counts public fields of
    // other types; if that array lists TRUE, FALSE, UNKNOWN, then FALSE gets 1.
    int fieldCount = getClass().getFields().length;

    for (int x = 0; x < fieldCount; x++)
    {
      Field field = getClass().getFields()[x];
      // Exact type match, so fields declared with a supertype or any other type are skipped.
      if (field.getType() == getClass())
      {
        try
        {
          AbstractConstantEnum enumBase = (AbstractConstantEnum) field.get(null);
          if (enumBase == this)
          {
            m_intIndex = x;
            break;
          }
        }
        catch (SecurityException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalArgumentException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalAccessException ex)
        {
          // eat nasty exceptions

        }
      }
    }

    // Still -99999 when no public field of this class holds this instance.
    return m_intIndex;
  }

  public String toString()
  {
    if (m_fieldName != null)
      return m_fieldName;

    int fieldCount = getClass().getFields().length;

    for (int x = 0; x < fieldCount; x++)
    {
      Field field = getClass().getFields()[x];
      if (field.getType() == getClass())
      {
        try
        {
          AbstractConstantEnum enumBase = (AbstractConstantEnum) field.get(null);
          if (enumBase == this)
          {
            m_fieldName = field.getName();
            break;
          }
        }
        catch (SecurityException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalArgumentException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalAccessException ex)
        {
          // eat nasty exceptions

        }
      }
    }

    // Null when no public field of this class holds this instance.
    return m_fieldName;
  }

  public static AbstractConstantEnum toEnum(Class subclass, String id) throws OperationFailedException
  {
    AbstractConstantEnum enumeration = null;
    int fieldCount = subclass.getFields().length;

    for (int x = 0; x < fieldCount; x++)
    {
      Field field = subclass.getFields()[x];

      if (field.getType() == subclass)
      {
        try
        {
          AbstractConstantEnum enumBase = (AbstractConstantEnum) field.get(null);

          // Matching goes through toString and ignores case, so "unknown" finds UNKNOWN; the first
          // match in getFields order wins.
          if (enumBase.toString().equalsIgnoreCase(id))
          {
            enumeration = enumBase;
            break;
          }
        }
        catch (SecurityException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalArgumentException ex)
        {
          // eat nasty exceptions
        }
        catch (IllegalAccessException ex)
        {
          // eat nasty exceptions

        }
      }
    }

    // No match, including a null id, ends in OperationFailedException naming the class and the id.
    if (enumeration == null)
      throw new OperationFailedException("Could not match enum for " + subclass.getName() + "." + id);

    return enumeration;
  }

  public static List listValues(Class subclass)
  {
    Field[] fields = subclass.getFields();

    List<AbstractConstantEnum> list = new ArrayList<AbstractConstantEnum>();

    if (fields != null)
    {
      for (int i = 0; i < fields.length; i++)
      {
        Field field = fields[i];

        if (field.getType().equals(subclass))
        {
          try
          {
            AbstractConstantEnum enumeration = (AbstractConstantEnum) field.get(null);
            // Constants come back in getFields order; fields that cannot be read are left out
            // silently.
            list.add(enumeration);
          }
          catch (Exception e)
          {
            // eat nasty exceptions
          }
        }
      }
    }

    return list;
  }

}

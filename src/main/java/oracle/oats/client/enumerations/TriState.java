/*
 * Declares three constants whose names and indexes come from AbstractConstantEnum's reflective
 * field lookup; toEnum turns a name such as "false", in any case, into the matching constant.
 */
package oracle.oats.client.enumerations;

import oracle.oats.exception.OperationFailedException;

public class TriState extends AbstractConstantEnum
{
  public static final TriState TRUE = new TriState();
  public static final TriState FALSE = new TriState();
  public static final TriState UNKNOWN = new TriState();

  private static final long serialVersionUID = 1L;

  public static TriState toEnum(String id) throws OperationFailedException
  {
    return (TriState) AbstractConstantEnum.toEnum(TriState.class, id);
  }
}

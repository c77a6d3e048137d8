package oracle.oats.utilities.sysinfo;

/**
 * Provides uniform enumeration of the jvm types
 */
public enum JVMType
{
   /**
    * ordinal() and compareTo follow declaration order, so new constants belong at the end.
    */
   Sun,

   JRockit,

   IBM

}

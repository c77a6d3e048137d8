package oracle.oats.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides tools to manage Strings.
 */
public final class StringUtils
{

	private static final Random g_random = new Random();

    /**
     * Reformats a name so that it is a legitimate file system filename by replacing
     * the characters that are not allowed in file names, including forward and
     * backward slashes, with spaces.
     */
    public static String createLegalFilename(final String name)
    {
        String retval = name;

        retval = retval.replace(':', ' ');
        retval = retval.replace('\"', ' ');
        retval = retval.replace('<', ' ');
        retval = retval.replace('>', ' ');
        retval = retval.replace('|', ' ');

        retval = retval.replace('\\', ' '); // comment out if path separator desired
        retval = retval.replace('/', ' '); // comment out if path separator desired

        retval = retval.replace('*', ' ');
        retval = retval.replace('?', ' ');

        return retval;
    }

    /**
     * Converts the special XML chars of the string to entities.
     *
     * @param psIn The string to convert
     * @return The converted string
     */
    public static String charsToEntities(final String psIn)
    {
        return XmlEncoder.xmlEncode(psIn);
    }

    /**
     * Substitutes the property values into the passed in string.
     *
     * @param psStr A string with possible embedded properties delimited
     * by '%' chars
     * @param poProps The Properties instance to use to find values of
     * the embedded properties
     * @return A string with any embedded properties replaced by values from the 
     * passed in props
     */
    public static String substituteProperties(final String psStr,
                                              final Properties poProps)
    {
        int liCurOffset = 0;
        int liIdx;
        int liNextIdx;
        int liNextOffset;
        final int liInLength = psStr.length();
        final int c_liInitSize = liInLength;
        final StringBuilder loSb = new StringBuilder(c_liInitSize);
        String lsPropName;

        while (liCurOffset < liInLength)
        {
            liIdx = psStr.indexOf('%', liCurOffset);
            if (liIdx < 0)
            {
                loSb.append(psStr.substring(liCurOffset));
                liCurOffset = liInLength;
                continue;
            }
            loSb.append(psStr.substring(liCurOffset, liIdx));
            liNextOffset = liIdx + 2;
            if (liNextOffset > liInLength)
            {
                loSb.append(psStr.substring(liIdx));
                liCurOffset = liInLength;
                continue;
            }
            liNextIdx = psStr.indexOf('%', liNextOffset);
            if (liNextIdx < 0)
            {
                loSb.append(psStr.substring(liIdx));
                liCurOffset = liInLength;
                continue;
            }
            lsPropName = psStr.substring(liIdx + 1, liNextIdx);
            liCurOffset = liNextIdx + 1;
            if (poProps.containsKey(lsPropName))
            {
                loSb.append(poProps.getProperty(lsPropName, new StringBuilder().append('%').append(lsPropName).append('%').toString()));
            }
            else
            {
                loSb.append(new StringBuilder().append('%').append(lsPropName).toString());
                --liCurOffset;
            }
        }
        return loSb.toString();
    }

    /**
     * Adds quotation marks to a String that contains white space.
     *
     * @param psStr The String to quote
     * @return A String quoted if need be.
     */
    public static String quoteString(String psStr)
    {
        if (psStr == null)
        {
            return null;
        }
        if (!psStr.startsWith("\"") && (psStr.indexOf(' ') != -1))
        {
            psStr = new StringBuilder().append('"').append(psStr).append('"').toString();
        }
        return psStr;
    }

    /**
     * This method looks for any reserved (meta) characters in a
     * regular expression and escapes them using '\'.
     * 
     * @param psValue
     * @return A string in which each meta-character has been escaped.
     */
    public static String escapeRegExReservedChars(final String psValue)
    {
        if (psValue == null)
        {
            return null;
        }
        // Make the string builder the same length as the original, it'll be at least that long.
        final StringBuilder loStrBld = new StringBuilder(psValue.length());
        char loCurrentChar;
        for (int li = 0; li < psValue.length(); li++)
        {
            loCurrentChar = psValue.charAt(li);
            switch (loCurrentChar)
            {
            case '+':
            case '?':
            case '*':
            case '(':
            case ')':
            case '{':
            case '}':
            case '[':
            case ']':
            case '$':
            case '^':
            case '.':
            case '|':
            case '\\':
                loStrBld.append('\\');
            }
            loStrBld.append(loCurrentChar);
        }
        return loStrBld.toString();
    }

    /**
     * Merge the given new string with the difference with the old string whose format is wildcard. A string whose format is wildcard can contain the wildcards '*' and '?'. Note: The input original
     * string should only contain the wildcards. If not, then regular expression is needed to be supported too.
     * 
     * @param wildcardStr
     *            The original string whose format is wildcard.
     * @param str
     *            The new string.
     * @return Two string merged string will contain the wildcards.
     */
    public static String mergeStringWithWildcard(final String wildcardStr, final String str)
    {
        final String randomString = generateRandomStringThatMatchesWildcard(wildcardStr);
        return mergeStringsToWildcard(str, randomString);
    }

    /**
     * Returns the regular expression itself if the string matches it (ignoring case), otherwise
     * a regular expression merged from the string and a random string matching the expression.
     */
    public static String mergeStringWithRegEx(final String regEx, final String str)
    {
        final java.util.regex.Pattern p = java.util.regex.Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        final java.util.regex.Matcher m = p.matcher(str);
        if (m.matches() == true)
        {
            return regEx;
        }
        final String randomString = generateRandomStringThatMatchesRegEx(regEx);
        return mergeStringsToRegEx(str, randomString);
    }

    /**
     * Generate a string that matches the given string that has wildcard format.
     * 
     * @param wildcardStr
     *            The original string whose format is wildcard.
     * @return A random string which matches the given wildcard string.
     */
    public static String generateRandomStringThatMatchesWildcard(final String wildcardStr)
    {
        if (wildcardStr == null)
        {
            return null;
        }
        final StringBuilder randomString = new StringBuilder(wildcardStr.length());
        char currentChar;
        int repeatTime;
        for (int li = 0; li < wildcardStr.length(); li++)
        {
            currentChar = wildcardStr.charAt(li);
            switch (currentChar)
            {
            case '?':
                repeatTime = 1;
                appendRandomSubString(3, randomString, repeatTime);
                break;
            case '*':
                repeatTime = g_random.nextInt(5);
                appendRandomSubString(3, randomString, repeatTime);
                break;
            default:
                randomString.append(currentChar);
            }
        }
        return randomString.toString();
    }

    /**
     * Generate a string that matches the given expression.
     * 
     * @param regEx
     *            The original RegEx form string.
     * @return A random string which matches the given regular expression.
     */
    public static String generateRandomStringThatMatchesRegEx(final String regEx)
    {
        if (regEx == null)
        {
            return null;
        }
        final StringBuilder randomString = new StringBuilder(regEx.length());
        // Variable to track the current process status.
        int currentStatus = 0;
        char currentChar;
        int repeatTime = 0;
        String subExpression;
        int indexOfRightBracket;
        for (int li = 0; li < regEx.length(); li++)
        {
            currentChar = regEx.charAt(li);

            switch (currentChar)
            {
            case '$':
            case '^':
                // Emit the pending element once, then keep the anchor char.
                if (currentStatus != 4)
                {
                    appendRandomSubString(currentStatus, randomString, 1);
                }
                randomString.append(currentChar);
                currentStatus = 0;
                break;
            case '\\':
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                else
                {
                    appendRandomSubString(currentStatus, randomString, 1);
                    currentStatus = 4;
                }
                break;
            case '{':
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                else
                {
                    if (li + 1 < regEx.length())
                    {
                        indexOfRightBracket = regEx.indexOf('}', li);
                        if (indexOfRightBracket != -1)
                        {
                            subExpression = regEx.substring(li + 1, indexOfRightBracket);
                            if (subExpression.indexOf(',') != -1)
                            {
                                final String[] splitedNumbers = subExpression.split(",");
                                if (splitedNumbers.length >= 2)
                                {
                                    try
                                    {
                                        final int numberStart = Math.abs(Integer.parseInt(splitedNumbers[0].trim()));
                                        final int numberEnd = Math.abs(Integer.parseInt(splitedNumbers[1].trim()));
                                        final int endMinusStart = Math.abs(numberEnd - numberStart);
                                        repeatTime = (numberStart < numberEnd ? numberStart : numberEnd)
                                                + (endMinusStart > 0 ? g_random.nextInt(endMinusStart) : 0);
                                        appendRandomSubString(currentStatus, randomString, repeatTime);
                                    }
                                    catch (final Exception e)
                                    {
                                        randomString.append('{').append(subExpression).append('}');
                                    }
                                }
                            }
                            else
                            {
                                try
                                {
                                    repeatTime = Integer.parseInt(subExpression.trim());
                                    appendRandomSubString(currentStatus, randomString, repeatTime);
                                }
                                catch (final Exception e)
                                {
                                    // this may not be a regular expresion, it may just be a UI string
                                    randomString.append('{').append(subExpression).append('}');
                                }
                            }
                            li = indexOfRightBracket;
                        }
                        else
                        {
                            randomString.append(regEx.substring(li));
                            li = regEx.length();
                        }
                    }
                    else
                    {
                        randomString.append(currentChar);
                    }
                    currentStatus = 0;
                }
                break;
            case '(':
            case ')':
            case '|':
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    currentStatus = 0;
                }
                break;
            case '[':
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    currentStatus = 0;
                    if (li + 1 < regEx.length())
                    {
                        indexOfRightBracket = regEx.indexOf(']', li);
                        if (indexOfRightBracket != -1)
                        {
                            subExpression = regEx.substring(li + 1, indexOfRightBracket);
                            if ("a-z".equals(subExpression))
                            {
                                currentStatus = 9;
                            }
                            else if ("A-Z".equals(subExpression))
                            {
                                currentStatus = 8;
                            }
                            else if ("A-Za-z".equalsIgnoreCase(subExpression))
                            {
                                currentStatus = 1;
                            }
                            else if ("0-9".equals(subExpression))
                            {
                                currentStatus = 2;
                            }
                            else
                            {
                                currentStatus = 3;
                            }
                            li = indexOfRightBracket;
                        }
                        else
                        {
                            randomString.append(regEx.substring(li));
                            li = regEx.length();
                        }
                    }
                    else
                    {
                        randomString.append(currentChar);
                    }
                }
                break;
            case '+':
            case '?':
            case '*':
                // If have escaped this char, just append it to the randomString.
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                }
                else
                {
                    // The pending element is repeated 0-5 times for '*', 1-6 times for '+'
                    // and 0-1 times for '?'.
                    repeatTime = (currentChar == '+' || currentChar == '*') ? 6 : 2;
                    repeatTime = g_random.nextInt(repeatTime) + (currentChar == '+' ? 1 : 0);
                    appendRandomSubString(currentStatus, randomString, repeatTime);
                }
                // Prepare to work on next element.
                currentStatus = 0;
                break;
            case '.':
                // An escaped '.' is kept as it is.
                if (currentStatus == 4)
                {
                    randomString.append(currentChar);
                    currentStatus = 0;
                    break;
                }
                // Emit the pending element once before this one.
                appendRandomSubString(currentStatus, randomString, 1);
                if (li < regEx.length() - 1)
                {
                    currentStatus = 3;
                }
                else
                {
                    randomString.append(generateRandomChar());
                    currentStatus = 0;
                }
                break;
            case 'd':
                if (currentStatus == 4)
                {
                    currentStatus = 2;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            case 'D':
                if (currentStatus == 4)
                {
                    currentStatus = 1;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            case 's':
                if (currentStatus == 4)
                {
                    currentStatus = 5;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            case 'S':
                if (currentStatus == 4)
                {
                    currentStatus = 3;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            case 'w':
                if (currentStatus == 4)
                {
                    currentStatus = 3;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            case 'W':
                if (currentStatus == 4)
                {
                    currentStatus = 6;
                }
                else
                {
                    // Emit the pending element once before this one.
                    appendRandomSubString(currentStatus, randomString, 1);
                    randomString.append(currentChar);
                    currentStatus = 0;
                }
                break;
            default:
                if (currentStatus != 4)
                {
                    appendRandomSubString(currentStatus, randomString, 1);
                }
                randomString.append(currentChar);
                currentStatus = 0;
                break;
            }
        }
        // Emit the pending element that has no quantifier.
        appendRandomSubString(currentStatus, randomString, 1);
        return randomString.toString();
    }

    /**
     * Append a sub random string into the randomString by the regular expression status.
     * 
     * @param currentStatus 
     * 						The current regular expression status.
     * @param randomString 
     * 						The StringBuilder into which the random sub string will be append.
     * @param repeatTime 
     * 						The times of repeat of the random sub string.
     */
    private static void appendRandomSubString(final int currentStatus, final StringBuilder randomString, final int repeatTime)
    {
        if (currentStatus == 0)
        {
            return;
        }
        for (int l = 0; l < repeatTime; l++)
        {
            if (currentStatus == 1)
            {
                randomString.append(generateRandomAlphaBeta());
            }
            else if (currentStatus == 2)
            {
                randomString.append(generateRandomDigital());
            }
            else if (currentStatus == 3)
            {
                randomString.append(generateRandomChar());
            }
            else if (currentStatus == 5)
            {
                randomString.append(' ');
            }
            else if (currentStatus == 6)
            {
                randomString.append('@');
            }
            else if (currentStatus == 8)
            {
                randomString.append(generateRandomUppercaseAlphaBeta());
            }
            else if (currentStatus == 9)
            {
                randomString.append(generateRandomLowercaseAlphaBeta());
            }
            else
            {
                randomString.append(generateRandomChar());
            }
        }
    }

    /**
     * Merge the given new string with the difference with the old string. Two string merged string will contain regular expressions.
     * 
     * @param str1
     *            The first string.
     * @param str2
     *            The second string.
     * @return Two string merged string.
     */
    public static String mergeStringsToRegEx(final String str1, final String str2)
    {
        final List<StringUtils.Range> differences = differStrings(str1, str2);
        final StringBuilder expression = new StringBuilder(str1.length());
        for (final StringUtils.Range range : differences)
        {
            if (range.m_isDiff)
            {
                final boolean ifStr1ContainsOtherChar = ifContainsOtherChar(range.m_version1);
                final boolean ifStr2ContainsOtherChar = ifContainsOtherChar(range.m_version2);
                if (ifStr1ContainsOtherChar || ifStr2ContainsOtherChar)
                {
                    if (range.m_version1.length() == range.m_version2.length())
                    {
                        expression.append(".{").append(range.m_version1.length()).append("}");
                    }
                    else
                    {
                        expression.append(".*");
                    }
                    continue;
                }
                final boolean ifStr1ContainsDigital = ifContainsDigital(range.m_version1);
                final boolean ifStr2ContainsDigital = ifContainsDigital(range.m_version2);
                final boolean ifStr1ContainsAlphaBeta = ifContainsAlphaBeta(range.m_version1);
                final boolean ifStr2ContainsAlphaBeta = ifContainsAlphaBeta(range.m_version2);
                if ((ifStr1ContainsDigital || ifStr2ContainsDigital) && (ifStr1ContainsAlphaBeta || ifStr2ContainsAlphaBeta))
                {
                    if (range.m_version1.length() == range.m_version2.length())
                    {
                        expression.append(".{").append(range.m_version1.length()).append("}");
                    }
                    else
                    {
                        expression.append(".*");
                    }
                    continue;
                }
                if (ifStr1ContainsDigital && ifStr2ContainsDigital)
                {
                    if (range.m_version1.length() == range.m_version2.length())
                    {
                        expression.append("[0-9]{").append(range.m_version1.length()).append("}");
                    }
                    else
                    {
                        expression.append("[0-9]*");
                    }
                    continue;
                }
                else if (ifStr1ContainsAlphaBeta && ifStr2ContainsAlphaBeta)
                {
                    if (range.m_version1.length() == range.m_version2.length())
                    {
                        expression.append("[A-Za-z]{").append(range.m_version1.length()).append("}");
                    }
                    else
                    {
                        expression.append("[A-Za-z]*");
                    }
                    continue;
                }
                else if (!ifStr1ContainsDigital && !ifStr2ContainsDigital)
                {
                    if (!ifStr1ContainsAlphaBeta && !ifStr2ContainsAlphaBeta)
                    {
                        expression.append(".*");
                    }
                    else
                    {
                        expression.append("[A-Za-z]*");
                    }
                }
                else
                {
                    expression.append("[0-9]*");
                }
            }
            else
            {
                expression.append(escapeRegExReservedChars(range.m_version1));
            }
        }
        return expression.toString();
    }

    /**
     * Merge the given new string with the difference with the old string. Two string merged string will contain wildcard.
     * 
     * @param str1
     *            The first string.
     * @param str2
     *            The second string.
     * @return Two string merged string.
     */
    public static String mergeStringsToWildcard(final String str1, final String str2)
    {
        final List<StringUtils.Range> differences = differStrings(str1, str2);
        final StringBuilder expression = new StringBuilder(str1.length());
        for (final StringUtils.Range range : differences)
        {
            if (range.m_isDiff)
            {
                if (range.m_version1.length() == range.m_version2.length())
                {
                    for (int li = 0; li < range.m_version1.length(); li++)
                    {
                        expression.append('?');
                    }
                }
                else
                {
                    expression.append('*');
                }
            }
            else
            {
                expression.append(range.m_version1);
            }
        }
        return expression.toString();
    }

    /**
     * Check if the given value contains digital.
     * 
     * @param value
     *            The string to check. Can be null.
     * @return - True if it contains, otherwise return false.
     */
    private static boolean ifContainsDigital(final String value)
    {
        if (value == null)
        {
            return false;
        }
        for (int li = 0; li < value.length(); li++)
        {
            if (value.charAt(li) >= '0' && value.charAt(li) <= '9')
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the given value contains letter.
     * 
     * @param value
     *            The string to check. Can be null.
     * @return - True if it contains, otherwise return false.
     */
    private static boolean ifContainsAlphaBeta(final String value)
    {
        if (value == null)
        {
            return false;
        }
        for (int li = 0; li < value.length(); li++)
        {
            if ((value.charAt(li) >= 'a' && value.charAt(li) <= 'z') || (value.charAt(li) >= 'A' && value.charAt(li) <= 'Z'))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the given value contains symbols.
     * 
     * @param value
     *            The string to check. Can be null.
     * @return - True if it contains, otherwise return false.
     */
    private static boolean ifContainsOtherChar(final String value)
    {
        if (value == null)
        {
            return false;
        }
        for (int li = 0; li < value.length(); li++)
        {
            if ((value.charAt(li) < 'a' || value.charAt(li) > 'z') && (value.charAt(li) < 'A' || value.charAt(li) > 'Z')
                    && (value.charAt(li) < '0' || value.charAt(li) > '9'))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a random digital.
     * 
     * @return A random digital.
     */
    private static char generateRandomDigital()
    {
        return (char)('0' + g_random.nextInt(10));
    }

    /**
     * Get a random alpha beta of either case.
     * 
     * @return A random lower or upper case alpha beta.
     */
    private static char generateRandomAlphaBeta()
    {
        final int randomInt = g_random.nextInt(52);
        if (randomInt >= 26)
        {
            return (char)('A' + randomInt - 26);
        }
        else
        {
            return (char)('a' + randomInt);
        }
    }

    /**
     * Get a random uppercase alpha beta.
     * 
     * @return A random upper case alpha beta.
     */
    private static char generateRandomUppercaseAlphaBeta()
    {
        final int randomInt = g_random.nextInt(26);
        return (char)('A' + randomInt);
    }

    /**
     * Get a random lowercase alpha beta.
     * 
     * @return A random lower case alpha beta.
     */
    private static char generateRandomLowercaseAlphaBeta()
    {
        final int randomInt = g_random.nextInt(26);
        return (char)('a' + randomInt);
    }

    /**
     * Get a random char.
     * 
     * @return A random letter or digit.
     */
    private static char generateRandomChar()
    {
        final int randomInt = g_random.nextInt(62);
        if (randomInt < 26)
        {
            return (char)('a' + randomInt);
        }
        else if (randomInt < 52)
        {
            return (char)('A' + randomInt - 26);
        }
        else
        {
            return (char)('0' + randomInt - 52);
        }
    }

    /**
     * Compare two strings. Return a double value between 0.0 (totaly different) to 1.0(the same).
     * 
     * @param str1
     *            The first string to calculate.
     * @param str2
     *            The second string to calculate.
     * @return A double value between 0.0 (totaly different) to 1.0(the same).
     */
    public static double calculateStringsSimilarity(final String str1, final String str2)
    {
        final List<StringUtils.Range> ranges = differStrings(str1, str2);
        int similarCharNumber = 0;
        int differentCharNumber = 0;
        for (final StringUtils.Range range : ranges)
        {
            if (range.m_isDiff)
            {
                if (range.m_endIndex - range.m_startIndex == 0)
                {
                    differentCharNumber += range.m_version2.length();
                }
                else
                {
                    differentCharNumber += range.m_endIndex - range.m_startIndex;
                }
            }
            else
            {
                similarCharNumber += range.m_endIndex - range.m_startIndex;
            }
        }
        if (differentCharNumber + similarCharNumber == 0)
        {
            return 0;
        }
        else
        {
            return (double)similarCharNumber / (differentCharNumber + similarCharNumber);
        }
    }

    /**
     * This class indicate a range of a string. The range will contain two versions of the range of a string if need.
     * 
     * 
     */
    @SuppressWarnings("unused")
    private static class Range
    {

    	private final boolean m_isDiff;
        private final int m_startIndex;
        private final int m_endIndex;
        private String m_version1;
        private String m_version2;

        private Range(final int startindex, final int endindex)
        {
            m_startIndex = startindex;
            m_endIndex = endindex;
            m_isDiff = false;
        }

        private Range(final int startindex, final int endindex, final String version1, final String version2)
        {
            m_startIndex = startindex;
            m_endIndex = endindex;
            m_isDiff = true;
            m_version1 = version1;
            m_version2 = version2;
        }
    }

    /**
     * Get the differences between the the given strings.
     * 
     * @param str1
     *            The first string to compare.
     * @param str2
     *            The second string to compare.
     * @return A list of {@link Range}: the common parts of both strings and, between them, the differing parts
     *         with the text of each version.
     */
    private static List<StringUtils.Range> differStrings(final String str1, final String str2)
    {
        final List<StringUtils.Range> mergeRanges = new ArrayList<StringUtils.Range>();
        int startIndex1 = 0;
        int startIndex2 = 0;
        int endIndex1 = str1.length();
        int endIndex2 = str2.length();
        do
        {
            final StringUtils.Range[] ranges = findCommonRange(str1, startIndex1, endIndex1, str2, startIndex2, endIndex2);
            if (ranges == null)
            {
                mergeRanges.add(new StringUtils.Range(startIndex1, endIndex1, str1.substring(startIndex1, endIndex1), str2.substring(
                        startIndex2, endIndex2)));
                break;
            }
            else
            {
                if (ranges[0].m_startIndex != startIndex1 || ranges[1].m_startIndex != startIndex2)
                {
                    mergeRanges.add(new StringUtils.Range(startIndex1, ranges[0].m_startIndex,
                            str1.substring(startIndex1, ranges[0].m_startIndex), str2.substring(startIndex2, ranges[1].m_startIndex)));
                }
                ranges[0].m_version1 = str1.substring(ranges[0].m_startIndex, ranges[0].m_endIndex);
                mergeRanges.add(ranges[0]);
                if (ranges[0].m_startIndex == startIndex1 && ranges[1].m_startIndex == startIndex2 && ranges[0].m_endIndex == endIndex1
                        && ranges[1].m_endIndex == endIndex2)
                {
                    break;
                }
                startIndex1 = ranges[0].m_endIndex;
                startIndex2 = ranges[1].m_endIndex;
            }
        }
        while (startIndex1 < endIndex1 && startIndex2 < endIndex2);
        if (startIndex1 < endIndex1 || startIndex2 < endIndex2)
        {
            if (startIndex2 < endIndex2 && startIndex1 >= endIndex1)
            {
                mergeRanges.add(new StringUtils.Range(endIndex1, endIndex1, "", str2.substring(startIndex2, endIndex2)));
            }
            else if (startIndex2 >= endIndex2 && startIndex1 < endIndex1)
            {
                mergeRanges.add(new StringUtils.Range(startIndex1, endIndex1, str1.substring(startIndex1, endIndex1), ""));
            }
        }
        return mergeRanges;
    }

    /**
     * Find the range that is common in both the string.
     * 
     * @param str1
     *            The first string.
     * @param startIndex1
     *            The desired start index.
     * @param endIndex1
     *            The desired end index.
     * @param str2
     *            The second string.
     * @param startIndex2
     *            The desired start index.
     * @param endIndex2
     *            The desired end index.
     * @return The matching range as start and end index.
     */
    private static StringUtils.Range[] findCommonRange(final String str1, final int startIndex1, final int endIndex1, final String str2,
            final int startIndex2, final int endIndex2)
    {
        if (str1 == str2 && startIndex1 == startIndex2 && endIndex1 == endIndex2)
        {
            return new StringUtils.Range[] { new StringUtils.Range(startIndex1, endIndex1), new StringUtils.Range(startIndex2, endIndex2) };
        }
        if (str1 == null || str2 == null)
        {
            return null;
        }
        if (startIndex1 < 0 || startIndex1 >= str1.length())
        {
            return null;
        }
        if (startIndex2 < 0 || startIndex2 >= str2.length())
        {
            return null;
        }
        if (endIndex1 < startIndex1 || endIndex1 > str1.length())
        {
            return null;
        }
        if (endIndex2 < startIndex2 || endIndex2 > str2.length())
        {
            return null;
        }
        int i = 0;
        boolean isDifferent = false;
        for (i = 0; startIndex1 + i < endIndex1 && startIndex2 + i < endIndex2; i++)
        {
            if (str1.charAt(startIndex1 + i) != str2.charAt(startIndex2 + i))
            {
                isDifferent = true;
                break;
            }
        }
        if (isDifferent)
        {
            if (i != 0)
            {
                return new StringUtils.Range[] { new StringUtils.Range(startIndex1, startIndex1 + i),
                        new StringUtils.Range(startIndex2, startIndex2 + i) };
            }
            int markIndex1 = -1;
            int markIndex2 = -1;
            for (; startIndex1 + i < endIndex1 && startIndex2 + i < endIndex2; i++)
            {
                final int char1InStr2Index = str2.indexOf(str1.charAt(startIndex1 + i), startIndex2);
                if (char1InStr2Index != -1 && startIndex1 + i + 1 < endIndex1 && char1InStr2Index + 1 < endIndex2
                        && str1.charAt(startIndex1 + i + 1) == str2.charAt(char1InStr2Index + 1))
                {
                    return findCommonRange(str1, startIndex1 + i, endIndex1, str2, char1InStr2Index, endIndex2);
                }
                final int char2InStr1Index = str1.indexOf(str2.charAt(startIndex2 + i), startIndex1);
                if (char2InStr1Index != -1 && startIndex2 + i + 1 < endIndex2 && char2InStr1Index + 1 < endIndex1
                        && str2.charAt(startIndex2 + i + 1) == str1.charAt(char2InStr1Index + 1))
                {
                    return findCommonRange(str1, char2InStr1Index, endIndex1, str2, startIndex2 + i, endIndex2);
                }
                if (char1InStr2Index != -1 || char2InStr1Index != -1)
                {
                    if (char1InStr2Index != -1)
                    {
                        if (markIndex1 == -1 || markIndex1 > startIndex1 + i || markIndex2 > char1InStr2Index)
                        {
                            markIndex1 = startIndex1 + i;
                            markIndex2 = char1InStr2Index;
                        }
                    }
                    else
                    {
                        if (markIndex1 == -1 || markIndex2 > startIndex2 + i || markIndex1 > char2InStr1Index)
                        {
                            markIndex1 = char2InStr1Index;
                            markIndex2 = startIndex2 + i;
                        }
                    }
                }
            }
            if (markIndex1 == -1 || markIndex2 == -1)
            {
                return null;
            }
            return new StringUtils.Range[] { new StringUtils.Range(markIndex1, markIndex1 + 1), new StringUtils.Range(markIndex2, markIndex2 + 1) };
        }
        if (startIndex1 + i >= endIndex1 && startIndex2 + i >= endIndex2)
        {
            return new StringUtils.Range[] { new StringUtils.Range(startIndex1, endIndex1), new StringUtils.Range(startIndex2, endIndex2) };
        }
        return new StringUtils.Range[] { new StringUtils.Range(startIndex1, startIndex1 + i), new StringUtils.Range(startIndex2, startIndex2 + i) };
    }

    /**
     * Compare a string to match a pattern. The pattern can include wildcard(* means alternative characters, ? means any character).
     * 
     * For example, it will return true for these matching: "abcdefg" matchs "abc*" "abcdef" matches "a*f" "abcdef" matches a*d?f" "abcdef" matches "*f"
     * "abcdef" matches "a?????" "abcdef" matches ??????"
     * 
     * It will return false for these unmatching: "abcdefg" unmatchs "abcde?" - 7 characters ("abcdefg") are less than pattern length("abcde?") "abcdefg" ummatchs "abcdff" - character 'e' unmatches
     * 'f'
     * 
     * 
     * @param strToMatch
     *            The string to match the pattern.
     * @param pattern
     *            The pattern to match.
     * @return Return true if the string matches the pattern, else false.
     */
    public static boolean wildCardMatch(final String strToMatch, final String pattern)
    {
        // An empty pattern only matches an empty string.
        if (pattern.length() == 0)
        {
            if (strToMatch.length() == 0)
            {
                return true;
            }
            return false;
        }
        // End of string(strToMatch)
        if (strToMatch.length() == 0)
        {
            if (pattern.length() == 1 && pattern.charAt(0) == '*')
            {
                return true;
            }
            if (pattern.length() == 0)
            {
                return true;
            }
            return false;
        }
        char currentPatternChar = ' ';
        String nextMatchSegment;
        int nextMatchIndex;
        int strToMatchPointer = 0;
        for (int patternPointer = 0; patternPointer < pattern.length(); patternPointer++)
        {
            currentPatternChar = pattern.charAt(patternPointer);
            switch (currentPatternChar)
            {
            case '?':
                if (strToMatchPointer < strToMatch.length())
                {
                    strToMatchPointer++;
                }
                else
                {
                    return false;
                }
                break;
            case '*':
                if (strToMatchPointer < strToMatch.length())
                {
                    nextMatchSegment = getNextMatchingStrFragment(pattern, patternPointer);
                    nextMatchIndex = strToMatch.indexOf(nextMatchSegment, strToMatchPointer);
                    if (nextMatchIndex != -1 && patternPointer + nextMatchSegment.length() == pattern.length() - 1)
                    {
                        // A final literal has to end the string: take its last occurrence.
                        nextMatchIndex = strToMatch.lastIndexOf(nextMatchSegment);
                    }
                    if (nextMatchIndex != -1)
                    {
                        strToMatchPointer = nextMatchIndex + nextMatchSegment.length();
                        patternPointer = patternPointer + nextMatchSegment.length();
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    break;
                }
                break;
            default:
                if (strToMatchPointer < strToMatch.length())
                {
                    if (strToMatch.charAt(strToMatchPointer) == currentPatternChar)
                    {
                        strToMatchPointer++;
                    }
                    else
                    {
                        final Character str1CharObject = Character.valueOf(strToMatch.charAt(strToMatchPointer));
                        final Character str2CharObject = Character.valueOf(currentPatternChar);
                        if (str1CharObject.compareTo(str2CharObject) == 0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    return false;
                }
            }
        }
        if (strToMatchPointer < strToMatch.length() && pattern.charAt(pattern.length() - 1) != '*')
        {
            return false;
        }
        return true;
    }

    /**
     * Get the next matchting string fragment which is used to been searched in the checking string. For example, for pattern "a*bc*d" and fromIndex 1, it will return "bc".
     * 
     * @param pattern
     *            The pattern to match the str to check.
     * @param fromIndex
     *            The index of the star character ("*") in the pattern.
     * @return The next matching string fragment for String.IndexOf/match operation.
     */
    private static String getNextMatchingStrFragment(final String pattern, final int fromIndex)
    {
        int starIndex = pattern.indexOf('*', fromIndex + 1);
        int interrogationIndex = pattern.indexOf('?', fromIndex + 1);
        if (starIndex == -1)
        {
            starIndex = pattern.length();
        }
        if (interrogationIndex == -1)
        {
            interrogationIndex = pattern.length();
        }
        return pattern.substring(fromIndex + 1, starIndex < interrogationIndex ? starIndex : interrogationIndex);
    }

    /**
     * Returns a string representation of the contents of the specified collection. If the collection contains arrays or other
     * collections as elements, the string representation contains their contents and so on; a collection that contains itself
     * is shown as "[...]".
     * <p>
     * The string representation consists of a list of the collection's elements, enclosed in square brackets ("[]"). Adjacent elements are separated by the characters ", " (a comma followed by a space).
     * 
     * @param a
     *            - the collection whose string representation is returned.
     * @return - the string representation, or "null" if the collection is null.
     */
    public static String deepToString(final Collection<?> a)
    {
        if (a == null)
        {
            return "null";
        }
        int bufLen = 20 * a.size();
        if (a.size() != 0 && bufLen <= 0)
        {
            bufLen = Integer.MAX_VALUE;
        }
        final StringBuilder buf = new StringBuilder(bufLen);
        deepToString(a, buf, Collections.newSetFromMap(new IdentityHashMap<Collection<?>, Boolean>()));
        return buf.toString();
    }

    private static void deepToString(final Collection<?> a, final StringBuilder buf, final Set<Collection<?>> dejaVu)
    {
        if (a == null)
        {
            buf.append("null");
            return;
        }
        dejaVu.add(a);
        buf.append('[');
        int i = 0;
        for (final Object element : a)
        {
            if (i++ != 0)
            {
                buf.append(", ");
            }
            if (element == null)
            {
                buf.append("null");
            }
            else
            {
                final Class<?> eClass = element.getClass();
                if (eClass.isArray())
                {
                    if (eClass == byte[].class)
                    {
                        buf.append(Arrays.toString((byte[])element));
                    }
                    else if (eClass == short[].class)
                    {
                        buf.append(Arrays.toString((short[])element));
                    }
                    else if (eClass == int[].class)
                    {
                        buf.append(Arrays.toString((int[])element));
                    }
                    else if (eClass == long[].class)
                    {
                        buf.append(Arrays.toString((long[])element));
                    }
                    else if (eClass == char[].class)
                    {
                        buf.append(Arrays.toString((char[])element));
                    }
                    else if (eClass == float[].class)
                    {
                        buf.append(Arrays.toString((float[])element));
                    }
                    else if (eClass == double[].class)
                    {
                        buf.append(Arrays.toString((double[])element));
                    }
                    else if (eClass == boolean[].class)
                    {
                        buf.append(Arrays.toString((boolean[])element));
                    }
                    else
                    { // element is an array of object references
                        buf.append(Arrays.deepToString((Object[])element));
                    }
                }
                else
                { // element is non-null and not an array
                    if (element instanceof Collection)
                    {
                        if (dejaVu.contains(element))
                        {
                            buf.append("[...]");
                        }
                        else
                        {
                            deepToString((Collection<?>)element, buf, dejaVu);
                        }
                    }
                    else
                    {
                        buf.append(element.toString());
                    }
                }
            }
        }
        buf.append(']');
        dejaVu.remove(a);
    }

    /**
     * Compare two strings for equality. Ignores end of line (EOL) differences.
     * 
     * @param string1
     *            first string to compare
     * @param string2
     *            second string to compare.
     * @return true if the strings are the same, ignoring end of line differences.
     */
    public static boolean equalsIgnoreEOL(final String string1, final String string2)
    {
        if (string1 == null || string2 == null)
        {
            if (string1 == string2)
            {
                return true;
            }
            return false;
        }

        if (string1 == string2)
        {
            return true;
        }

        int c1Idx = 0;
        int c2Idx = 0;
        int c1 = -1;
        int c2 = -1;
        boolean c1Done = false;
        boolean c2Done = false;
        do
        {
            if (c1Idx < string1.length())
            {
                c1 = string1.charAt(c1Idx++);
            }
            else
            {
                c1Done = true;
                c1 = -1;
            }
            if (c2Idx < string2.length())
            {
                c2 = string2.charAt(c2Idx++);
            }
            else
            {
                c2Done = true;
                c2 = -1;
            }
            if (c1 == '\r')
            {
                if (c1Idx < string1.length())
                {
                    final int c1temp = string1.charAt(c1Idx);
                    if (c1temp == '\n')
                    {
                        c1 = c1temp;
                        c1Idx++;
                    }
                }
                else
                {
                    c1Done = true;
                }
            }
            if (c2 == '\r')
            {
                if (c2Idx < string2.length())
                {
                    final int c2temp = string2.charAt(c2Idx);
                    if (c2temp == '\n')
                    {
                        c2 = c2temp;
                        c2Idx++;
                    }
                }
                else
                {
                    c2Done = true;
                }
            }
            if (c1 != c2)
            {
                return false;
            }
        }
        while (!c1Done && !c2Done);
        return c1Done && c2Done;
    }

    public static String escapeQuotes(final String orgStr)
    {
        String ret = orgStr.replaceAll("'", "\\\\'"); //$NON-NLS-1$//$NON-NLS-2$
        ret = ret.replaceAll("\"", "\\\\\""); //$NON-NLS-1$//$NON-NLS-2$
        return ret;
    }

    /**
     * Check whether a string contains the given contains.
     * 
     * @param str
     *            The string to validate
     * @param contains
     *            The string the str is verified to contains or not.
     * @return True if it contains the given contains.
     */
    public static boolean contains(final String str, final String contains)
    {
        if (str == null || str.length() == 0)
        {
            return false;
        }
		if (str.indexOf(contains) >= 0)
		{
		    return true;
		}
		return false;
    }

    /**
     * This method returns a string which has all the 
     * LDAP special characters as defined in RFC-2254
     * with an escape sequence. 
     * 
     * @param filter The search filter string
     * @return The escaped search filter
     */
    public static String escapeFilter(final String filter)
    {
        StringBuilder sb = null;
        char curChar;
        sb = new StringBuilder();
        for (int i = 0; i < filter.length(); i++)
        {
            // Escape and append special characters '\,(,),*' and NUL

            curChar = filter.charAt(i);
            switch (curChar)
            {
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\u0000':
                sb.append("\\00");
                break;
            default:
                sb.append(curChar);
            }
        }
        return sb.toString();
    }

}

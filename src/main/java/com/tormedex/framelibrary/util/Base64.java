/*
 * Converts between byte arrays and standard Base64 text, using the '+' and '/' alphabet with '='
 * padding. The static block fills ENCODE_TABLE (index 0..63 to character) and DECODE_TABLE (ASCII
 * code to index, or -1 outside the alphabet) before either method runs. encode turns each 24-bit
 * block into four characters. decode compacts away spaces, tabs and line breaks, decodes four
 * characters at a time and handles padding in the last group. Both return null for null input, and
 * decode also returns null for malformed text.
 */
package com.tormedex.framelibrary.util;

/**
 * Base64 封装类
 */
public final class Base64
{

    private static boolean isPad(char c)
    {
        return c == PAD_CHAR;
    }

    private static boolean isBase64Char(char c)
    {
        // The ASCII_LIMIT check keeps the index inside DECODE_TABLE; entries of -1 mark characters
        // outside the alphabet.
        return c < ASCII_LIMIT && DECODE_TABLE[c] != -1;
    }

    /**
     * 将byte[]数组转化为base64
     *
     * @param binaryData 需要转换的数据
     * @return 将byte[]数组转化为的base64
     */
    public static String encode(byte binaryData[])
    {
        if (binaryData == null)
        {
            return null;
        }
        int numberBits = binaryData.length * BITS_PER_BYTE;
        if (numberBits == 0)
        {
            return "";
        }
        // numberBits is length * 8. For example, 5 bytes give 40 bits, so numberQuartet is 1 full
        // block and fewerThan24bits is 16 leftover bits.
        int fewerThan24bits = numberBits % BITS_PER_BLOCK;
        int numberQuartet = numberBits / BITS_PER_BLOCK;
        char encodedData[] = null;
        byte val1 = 0;
        byte lowNibble = 0;
        byte lowBits = 0;
        byte val2 = 0;
        byte val3 = 0;
        int dataIndex = 0;
        int encodedIndex = 0;
        // One group of four characters per full block, plus one padded group for any remainder; 5
        // bytes give 4 * (1 + 1) = 8 characters.
        encodedData = new char[CHARS_PER_BLOCK * (numberQuartet + (fewerThan24bits == 0 ? 0 : 1))];
        for (int m = 0; m < numberQuartet; m++)
        {
            byte byte0 = binaryData[dataIndex++];
            byte byte1 = binaryData[dataIndex++];
            byte byte2 = binaryData[dataIndex++];
            lowNibble = (byte) (byte1 & 0xf);
            lowBits = (byte) (byte0 & 3);
            // Each valN takes the top bits of its byte. For negative bytes the arithmetic shift
            // fills the high bits with ones, and the XOR clears them within the low byte. For
            // example, byte0 = -1 (0xFF): -1 >> 2 is still -1, and ^ 0xc0 leaves 0x3F after the
            // cast, which is index 63, the top six bits of 0xFF.
            val1 = (byte) ((byte0 & SIGN_BIT) == 0 ? byte0 >> 2 : (byte0) >> 2 ^ 0xc0);
            val2 = (byte) ((byte1 & SIGN_BIT) == 0 ? byte1 >> 4 : (byte1) >> 4 ^ 0xf0);
            val3 = (byte) ((byte2 & SIGN_BIT) == 0 ? byte2 >> 6 : (byte2) >> 6 ^ 0xfc);
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // The second character combines byte0's low two bits (lowBits << 4) with byte1's top
            // four bits. The third combines byte1's low nibble (<< 2) with byte2's top two bits.
            // The fourth is byte2's low six bits.
            encodedData[encodedIndex++] = ENCODE_TABLE[(int) val2 | (int) lowBits << 4];
            encodedData[encodedIndex++] = ENCODE_TABLE[(int) val3 | (int) lowNibble << 2];
            encodedData[encodedIndex++] = ENCODE_TABLE[byte2 & 0x3f];
        }

        //one byte padding
        if (fewerThan24bits == 8)
        {
            // One leftover byte yields two characters and two '=' signs. For the single byte 0x4D:
            // val1 = 0x4D >> 2 = 19 gives 'T', and lowBits = 1 makes index 16, which gives 'Q', so
            // the result is "TQ==".
            byte byte0 = binaryData[dataIndex];
            lowBits = (byte) (byte0 & 3);
            val1 = (byte) ((byte0 & SIGN_BIT) == 0 ? byte0 >> 2 : (byte0) >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[(int) lowBits << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else if (fewerThan24bits == 16)
        {
            // Two leftover bytes yield three characters and one '='. The third index is byte1's
            // low nibble shifted left by two, so its low two bits are zero.
            byte byte0 = binaryData[dataIndex];
            byte byte1 = binaryData[dataIndex + 1];
            lowNibble = (byte) (byte1 & 0xf);
            lowBits = (byte) (byte0 & 3);
            val1 = (byte) ((byte0 & SIGN_BIT) == 0 ? byte0 >> 2 : (byte0) >> 2 ^ 0xc0);
            val2 = (byte) ((byte1 & SIGN_BIT) == 0 ? byte1 >> 4 : (byte1) >> 4 ^ 0xf0);
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[(int) val2 | (int) lowBits << 4];
            encodedData[encodedIndex++] = ENCODE_TABLE[(int) lowNibble << 2];
            encodedData[encodedIndex++] = PAD_CHAR;
        }
        return new String(encodedData);
    }

    /**
     * 将base64转化为byte[]数组
     */
    public static byte[] decode(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }
        char base64Data[] = encoded.toCharArray();
        // Non-whitespace characters are compacted to the front of the array and only the first len
        // are read, so a trailing newline is ignored. A remaining length that is not a multiple of
        // four, such as "TQ=", gives null, and empty or all-whitespace input gives an empty array.
        int len = removeWhitespace(base64Data);
        if (len % CHARS_PER_BLOCK != 0)
        {
            return null;
        }
        int numberQuadruple = len / CHARS_PER_BLOCK;
        if (numberQuadruple == 0)
        {
            return new byte[0];
        }
        byte decodedData[] = null;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;
        char d1 = '\0';
        char d2 = '\0';
        char d3 = '\0';
        char d4 = '\0';
        int i = 0;
        int k = 0;
        int dataIndex = 0;
        decodedData = new byte[numberQuadruple * 3];
        // Every group except the last is decoded here. Each of its four characters must be in the
        // alphabet, so an '=' before the final group makes the result null. After the loop, i is
        // numberQuadruple - 1 and k is i * 3.
        for (; i < numberQuadruple - 1; i++)
        {
            if (!isBase64Char(d1 = base64Data[dataIndex++]) || !isBase64Char(d2 = base64Data[dataIndex++]) || !isBase64Char(d3 = base64Data[dataIndex++]) || !isBase64Char(d4 = base64Data[dataIndex++]))
            {
                return null;
            }
            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Four 6-bit values become three bytes: b1 plus b2's top two bits, then b2's low
            // nibble plus b3's top four bits, then b3's low two bits plus b4. The byte cast drops
            // any bits shifted above eight.
            decodedData[k++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[k++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedData[k++] = (byte) (b3 << 6 | b4);
        }

        // The first two characters of the last group may never be padding.
        if (!isBase64Char(d1 = base64Data[dataIndex++]) || !isBase64Char(d2 = base64Data[dataIndex++]))
        {
            return null;
        }
        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];
        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        // This if has no braces, so the nested if/else chain is its whole body. It runs only when
        // the third or fourth character is outside the alphabet; otherwise control goes straight
        // to the full-group decoding below.
        if (!isBase64Char(d3) || !isBase64Char(d4))
            if (isPad(d3) && isPad(d4))
            {
                if ((b2 & 0xf) != 0) // last 4 bits should be zero
                {
                    return null;
                }
                // Two pads mean one final byte, so the result is cut to i * 3 + 1 bytes. Tracing
                // "TQ==": the loop makes no passes, b1 = 19, b2 = 16, b2's low nibble is 0, and 19
                // << 2 | 16 >> 4 = 77 = 0x4D.
                byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[k] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPad(d3) && isPad(d4))
            {
                b3 = DECODE_TABLE[d3];
                if ((b3 & 3) != 0) // last 2 bits should be zero
                {
                    return null;
                }
                // One pad means two final bytes; the second one combines b2's low nibble with b3's
                // top four bits.
                byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[k++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[k] = (byte) (b3 >> 2 & 0xf | (b2 & 0xf) << 4);
                return tmp;
            } else
            {
                // A pad in the third place followed by a non-pad character, or any other character
                // outside the alphabet, is rejected.
                return null;
            }
        // No padding: the last group fills the final three bytes, and the whole numberQuadruple *
        // 3 array is returned.
        b3 = DECODE_TABLE[d3];
        b4 = DECODE_TABLE[d4];
        decodedData[k++] = (byte) (b1 << 2 | b2 >> 4);
        decodedData[k++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
        decodedData[k++] = (byte) (b3 << 6 | b4);
        return decodedData;
    }

    /**
     * 去除base64中的空格标识
     *
     * @param sourceCode 源数据
     * @return 去除结果的长度
     */
    private static int removeWhitespace(char sourceCode[])
    {
        if (sourceCode == null)
        {
            return 0;
        }
        int newLength = 0;
        for (int index = 0; index < sourceCode.length; index++)
        {
            if (!isWhitespace(sourceCode[index]))
            {
                // Kept characters move left in place; anything past newLength keeps its old value
                // and is ignored by decode.
                sourceCode[newLength++] = sourceCode[index];
            }
        }

        return newLength;
    }


    private static boolean isWhitespace(char character)
    {
        return character == ' ' || character == '\r' || character == '\n' ||
                character == '\t';
    }

    private static int SHIFT_NIBBLE;
    private static int CHARS_PER_BLOCK;
    private static int BITS_PER_BYTE;
    private static int BITS_PER_BLOCK;
    private static int ALPHABET_SIZE;
    private static int ASCII_LIMIT;
    private static int SIGN_BIT;
    private static char PAD_CHAR;
    private static byte DECODE_TABLE[];
    private static char ENCODE_TABLE[];

    static
    {
        SHIFT_NIBBLE = 16;
        CHARS_PER_BLOCK = 4;
        BITS_PER_BYTE = 8;
        BITS_PER_BLOCK = 24;
        ALPHABET_SIZE = 64;
        ASCII_LIMIT = 128;
        SIGN_BIT = -128;
        PAD_CHAR = '=';
        // DECODE_TABLE is indexed by character codes below 128. Every entry starts at -1, so only
        // alphabet characters get a valid index.
        DECODE_TABLE = new byte[ASCII_LIMIT];
        ENCODE_TABLE = new char[ALPHABET_SIZE];

        int i = 0;
        int s = 0;
        int l = 0;
        for (i = 0; i < ASCII_LIMIT; i++)
        {
            DECODE_TABLE[i] = -1;
        }

        // Upper case letters map to 0..25, lower case to 26..51 via l + s - 'a' (the first one
        // gives 26), digits to 52..61; the two entries set below take 62 and 63.
        for (s = 'Z', l = 26; s >= 'A'; s--)
        {
            DECODE_TABLE[s] = (byte) (s - 'A');
        }

        for (s = 'z', l = 26; s >= 'a'; s--)
        {
            DECODE_TABLE[s] = (byte) ((l + s) - 'a');
        }

        for (s = '9', l = 52; s >= '0'; s--)
        {
            DECODE_TABLE[s] = (byte) ((l + s) - '0');
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        for (i = 0; i <= 25; i++)
        {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        s = 0;
        for (l = 26; l <= 51; l++)
        {
            ENCODE_TABLE[l] = (char) ('a' + s);
            s++;
        }

        s = 0;
        for (l = 52; l <= 61; l++)
        {
            ENCODE_TABLE[l] = (char) ('0' + s);
            s++;
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
}

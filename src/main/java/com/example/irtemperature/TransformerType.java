/*
 * Holds an int code for each transformer kind, 0 to 2, and a TYPE key string.
 */
package com.example.irtemperature;

interface TransformerType {

    public static final String TYPE = "TRANSFORMERTYPE";

    public static final int NORMAL = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;

}

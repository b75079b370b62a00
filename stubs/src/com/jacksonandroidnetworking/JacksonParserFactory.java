// Stand-in for the networking library's Jackson parser factory; downloads parse nothing.
package com.jacksonandroidnetworking;

public class JacksonParserFactory {
}

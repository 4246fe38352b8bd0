package com.example.ryan.gofabcnc;

/**
 * Held by MainActivity as getPath. No member of it is called, so it has none.
 */
public class GetPath
{
}

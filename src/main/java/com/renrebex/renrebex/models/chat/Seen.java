/*
 * Seen declares no fields or methods; Message keeps a list of it in seens.
 */
package com.renrebex.renrebex.models.chat;

public class Seen
{
}

/*
 * Declares an empty public class Broadcast with no members.
 */
package cn.selronia.airserver;

public class Broadcast {
}

/*
 * Empty final class with no members, so it holds no state or behaviour.
 */
package com.teltenix;

public final class ResourceStub
{
}

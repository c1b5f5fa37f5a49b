// Stand-in for DataFixerUpper's Type: the host runs no data fixers, so only the name is needed.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}

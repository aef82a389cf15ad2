// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, shrunk names), which no registry
// serves: the fragment animator type. It carries no animations; screens here use the system's.
package me.yokeyword.fragmentation.a;

public class b {
}

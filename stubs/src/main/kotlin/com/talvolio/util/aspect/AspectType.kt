// Stand-in for the engine's AspectType: the family an Aspect belongs to; aspects of different types
// never match.
package com.talvolio.util.aspect

interface AspectType

// Stand-in for the engine's composite system. The game only loads it; FFContext drives the composites' lifecycle.
package com.talvolio.firefly.composite

import com.talvolio.firefly.system.FFSystem

object CompositeSystem : FFSystem

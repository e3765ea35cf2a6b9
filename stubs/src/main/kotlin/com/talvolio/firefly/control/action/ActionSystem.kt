// Stand-in for the engine's action system. The game only loads it; it has no work of its own here.
package com.talvolio.firefly.control.action

import com.talvolio.firefly.system.FFSystem

object ActionSystem : FFSystem

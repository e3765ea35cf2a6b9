// Stand-in for the engine's blend modes: NORMAL_ALPHA blends by source alpha, NONE copies, SRC_ATOP_DEST draws only
// where the destination has alpha.
package com.talvolio.firefly.graphics

enum class BlendMode { NORMAL_ALPHA, NONE, SRC_ATOP_DEST }

// Stand-in for the engine's rendering system: draws a frame with a plain libGDX SpriteBatch. render() (once per frame,
// from the app adapter) draws every active View in index order into its bounds on the base screen (960x640, y down),
// clipped to them, showing the world from ff_WorldPosition at ff_Zoom world units per screen pixel; within a view the
// renderers of the chain draw in chain order. Entities without a view are drawn last, full screen at zoom 1.
// renderSprite() is the batched, allocation-free sprite call renderers use. GL objects are made lazily in render(), so
// nothing here touches GL when there is no GL context (tests run headless). No frame buffers, shaders or effects.
package com.talvolio.firefly.graphics.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.graphics.glutils.HdpiUtils
import com.badlogic.gdx.utils.viewport.Viewport
import com.talvolio.firefly.asset.Asset
import com.talvolio.firefly.entity.EChild
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.SpriteRenderable
import com.talvolio.firefly.external.TransformData
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.TextureAsset
import com.talvolio.firefly.graphics.ViewRef
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.sprite.SpriteTable
import com.talvolio.firefly.graphics.text.DefaultFont
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.util.geom.PositionF
import com.talvolio.util.geom.Rectangle
import com.talvolio.util.graphics.RGBColor
import kotlin.math.ceil
import kotlin.math.roundToInt

object RenderingSystem {

    private const val BASE_WIDTH = 960f
    private const val BASE_HEIGHT = 640f

    internal val WHITE = RGBColor(1f, 1f, 1f, 1f)
    internal val TILE_BLEND = BlendMode.NORMAL_ALPHA

    private var chain: List<SingletonComponent<Renderer, out Renderer>> = emptyList()
    private var renderers: Array<Renderer>? = null
    private var viewport: Viewport? = null

    private var batch: SpriteBatch? = null
    private var whiteTexture: Texture? = null
    private val projection = Matrix4()
    private var drawing = false
    private var currentBlend: BlendMode? = null
    private var viewTint: RGBColor = WHITE
    private var defaultTexture: TextureAsset? = null
    private val clip = Rectangle()
    private val tmpPosition = PositionF()

    /** The active entities of the frame being drawn, in index order. */
    internal val frameEntities = ArrayList<Entity>()

    /** The renderers, in drawing order; each is its key's single instance. */
    fun setRenderingChain(vararg renderers: SingletonComponent<Renderer, out Renderer>) {
        chain = renderers.toList()
        this.renderers = null
    }

    /** The window area the base screen is fitted into (see DesktopAppAdapter.fitBaseViewportToScreen). */
    fun setViewport(viewport: Viewport) {
        this.viewport = viewport
    }

    /** Draws one sprite (top-left at the transform's position, scaled) inside Renderer.render; ignored elsewhere. */
    fun renderSprite(sprite: SpriteRenderable, transform: TransformData) {
        if (!drawing) return
        val proto = SpriteTable[sprite.spriteId] ?: return
        drawProto(
            proto, transform.position.x, transform.position.y, transform.scaleX, transform.scaleY, 0f, 0f,
            sprite.tintColor, sprite.blendMode
        )
    }

    /** Draws one frame: every active view in index order, then the entities without a view. Needs GL. */
    fun render() {
        if (Gdx.gl == null || Gdx.graphics == null) return
        val batch = batch ?: SpriteBatch(8191).also { batch = it }
        val chainRenderers = renderers ?: chain.map<SingletonComponent<Renderer, out Renderer>, Renderer> { it.instance }.toTypedArray().also { renderers = it }

        frameEntities.clear()
        Entity.all().forEach { if (it.isActive && it is Entity) frameEntities.add(it) }
        defaultTexture = Asset.all().firstOrNull { it is TextureAsset } as TextureAsset?
        var maxLayer = 0
        TileGrid.active.forEach { maxLayer = maxOf(maxLayer, it.layer) }

        val vp = viewport
        val screenX = vp?.screenX?.toFloat() ?: 0f
        val screenY = vp?.screenY?.toFloat() ?: 0f
        val screenW = vp?.screenWidth?.toFloat() ?: Gdx.graphics.width.toFloat()
        val screenH = vp?.screenHeight?.toFloat() ?: Gdx.graphics.height.toFloat()
        val baseW = vp?.worldWidth ?: BASE_WIDTH
        val baseH = vp?.worldHeight ?: BASE_HEIGHT
        val toScreenX = screenW / baseW
        val toScreenY = screenH / baseH

        fun drawView(index: Int, b: Rectangle, zoom: Float, world: PositionF, blend: BlendMode, clear: RGBColor?, tint: RGBColor) {
            if (b.width <= 0 || b.height <= 0) return
            val x = (screenX + b.x * toScreenX).roundToInt()
            val y = (screenY + (baseH - b.y - b.height) * toScreenY).roundToInt()
            val w = (b.width * toScreenX).roundToInt()
            val h = (b.height * toScreenY).roundToInt()
            HdpiUtils.glViewport(x, y, w, h)
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST)
            HdpiUtils.glScissor(x, y, w, h)
            val z = if (zoom > 0f) zoom else 1f
            val worldW = b.width * z
            val worldH = b.height * z
            projection.setToOrtho(world.x, world.x + worldW, world.y + worldH, world.y, -1f, 1f)
            batch.projectionMatrix = projection
            // An opaque view (or an opaque clear colour) replaces its area; a see-through one blends its clear colour.
            val clearAll = clear != null && (blend == BlendMode.NONE || clear.a >= 1f)
            if (clearAll && clear != null) {
                Gdx.gl.glClearColor(clear.r, clear.g, clear.b, clear.a)
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            }
            viewTint = tint
            currentBlend = null
            batch.begin()
            drawing = true
            try {
                if (!clearAll && clear != null && clear.a > 0f)
                    drawRegion(whiteTexture(), world.x, world.y, worldW, worldH, 0f, 0f, 1f, 1f, clear, BlendMode.NORMAL_ALPHA)
                clip(world.x.toInt(), world.y.toInt(), ceil(worldW).toInt(), ceil(worldH).toInt())
                for (layer in 0..maxLayer) for (r in chainRenderers) r.render(index, layer, clip)
            } finally {
                drawing = false
                batch.end()
            }
        }

        for (v in View.all()) {
            val view = v as View
            if (view.isActive)
                drawView(view.index, view.ff_Bounds, view.ff_Zoom, view.ff_WorldPosition, view.ff_BlendMode, view.ff_ClearColor, view.ff_TintColor)
        }
        drawView(ViewRef.NO_VIEW, DEFAULT_BOUNDS.also { it(0, 0, baseW.toInt(), baseH.toInt()) }, 1f, ORIGIN, BlendMode.NORMAL_ALPHA, null, WHITE)

        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST)
        if (vp != null) vp.apply() else HdpiUtils.glViewport(0, 0, Gdx.graphics.width, Gdx.graphics.height)
        frameEntities.clear()
    }

    private val DEFAULT_BOUNDS = Rectangle()
    private val ORIGIN = PositionF(0f, 0f)

    /** Frees the batch, the font and the loaded textures (call from the application's dispose). */
    fun dispose() {
        batch?.dispose()
        batch = null
        whiteTexture?.dispose()
        whiteTexture = null
        DefaultFont.dispose()
        Asset.all().forEach { (it as? TextureAsset)?.disposeTexture() }
    }

    // ---- drawing helpers for the renderers ----

    private fun whiteTexture(): Texture = whiteTexture ?: run {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(1f, 1f, 1f, 1f)
        pixmap.fill()
        Texture(pixmap).also {
            pixmap.dispose()
            whiteTexture = it
        }
    }

    /** The world position of an entity's transform, plus those of its EChild parents. Reused: read at once. */
    internal fun worldPosition(entity: Entity, transform: ETransform): PositionF {
        var x = transform.ff_Position.x
        var y = transform.ff_Position.y
        var e = entity
        var depth = 0
        while (depth++ < 16) {
            val child = e.component(EChild) as EChild? ?: break
            val parent = Entity.find(child.parent.index) as? Entity ?: break
            if (parent === e) break
            val pt = parent.component(ETransform) as ETransform? ?: break
            x += pt.ff_Position.x
            y += pt.ff_Position.y
            e = parent
        }
        tmpPosition(x, y)
        return tmpPosition
    }

    /** The active tile grid drawn in the view, else the current one. */
    internal fun gridOf(viewIndex: Int): TileGrid? {
        val grids = TileGrid.active
        for (i in grids.indices) if (grids[i].view.resolve() == viewIndex) return grids[i]
        return TileGrid.current()
    }

    /** Draws the ETile sprite of the entity held by a grid cell, at the cell's world position. */
    internal fun drawTile(entityIndex: Int, x: Float, y: Float) {
        val entity = Entity.find(entityIndex) as? Entity ?: return
        if (!entity.isActive) return
        val tile = entity.component(ETile) as ETile? ?: return
        drawSprite(tile.ff_Sprite.spriteId, x, y, entity.component(ETransform) as ETransform?, WHITE, TILE_BLEND)
    }

    internal fun drawSprite(spriteId: Int, x: Float, y: Float, t: ETransform?, tint: RGBColor, blend: BlendMode) {
        val proto = SpriteTable[spriteId] ?: return
        if (t == null) drawProto(proto, x, y, 1f, 1f, 0f, 0f, tint, blend)
        else drawProto(proto, x, y, t.scaleX, t.scaleY, t.pivotX, t.pivotY, tint, blend)
    }

    private fun drawProto(
        proto: ProtoSprite, x: Float, y: Float, scaleX: Float, scaleY: Float, pivotX: Float, pivotY: Float,
        tint: RGBColor, blend: BlendMode
    ) {
        val region = proto.ff_textureBounds
        if (region.width <= 0 || region.height <= 0) return
        val texture = ((Asset.find(proto.textureRef) as? TextureAsset) ?: defaultTexture)?.texture() ?: return
        val w = region.width * scaleX
        val h = region.height * scaleY
        val invW = 1f / texture.width
        val invH = 1f / texture.height
        var u = region.x * invW
        var u2 = (region.x + region.width) * invW
        var v = region.y * invH
        var v2 = (region.y + region.height) * invH
        if (proto.ff_VFlip) u = u2.also { u2 = u }
        if (proto.ff_HFlip) v = v2.also { v2 = v }
        drawRegion(texture, x - pivotX * w, y - pivotY * h, w, h, u, v, u2, v2, tint, blend)
    }

    /** Draws a texture region whose (u, v) corner lands at (x, y), the top-left on the y-down screen. */
    internal fun drawRegion(
        texture: Texture, x: Float, y: Float, w: Float, h: Float, u: Float, v: Float, u2: Float, v2: Float,
        tint: RGBColor, blend: BlendMode
    ) {
        if (!drawing) return
        val batch = batch ?: return
        applyBlend(batch, blend)
        val vt = viewTint
        batch.setColor(tint.r * vt.r, tint.g * vt.g, tint.b * vt.b, tint.a * vt.a)
        batch.draw(texture, x, y, w, h, u, v, u2, v2)
    }

    private fun applyBlend(batch: SpriteBatch, mode: BlendMode) {
        if (mode == currentBlend) return
        currentBlend = mode
        when (mode) {
            BlendMode.NONE -> batch.disableBlending()
            BlendMode.NORMAL_ALPHA -> {
                batch.enableBlending()
                batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA)
            }
            BlendMode.SRC_ATOP_DEST -> {
                batch.enableBlending()
                batch.setBlendFunctionSeparate(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ZERO, GL20.GL_ONE)
            }
        }
    }
}

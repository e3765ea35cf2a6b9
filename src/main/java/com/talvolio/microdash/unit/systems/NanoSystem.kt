/*
 * Runs the player-controlled Nano on the play tile grid: spawning it, turning input into direction
 * and animation changes, stepping it across cells, killing it near hazards and removing it.
 * NanoSystem is a singleton holding the entity id, animation ids, grid position, counters and
 * secret lists; NanoSystemUnitBuilder writes the animation ids while createUnit builds the entity.
 * The expected order is load, createUnit, run, then stop and clearSystem, which resets the ids so
 * createUnit may run again. While running, ctrl reads input each update and control checks hazards
 * and moves on fast ticks; walking over a secret's cell hands it to NanoSystemSecretControl.
 */
package com.talvolio.microdash.unit.systems

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.tile.TileGrid
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.Frame
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.EUnit.MDUnitState
import com.talvolio.microdash.unit.MDUnitSystem
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.world.PlayHeader
import com.talvolio.microdash.world.PlayMenu
import com.talvolio.microdash.world.PlayState
import com.talvolio.microdash.world.PlaySystem
import com.talvolio.microdash.world.PlayUtils
import com.talvolio.microdash.world.SecretData
import com.talvolio.util.geom.Direction
import com.talvolio.util.geom.GeomUtils
import com.talvolio.util.geom.Position

import kotlin.random.Random

/**
 * All state below lives in one shared object across plays, so clearSystem has to reset it before a
 * second createUnit, which otherwise throws.
 */
object NanoSystem : MDUnitSystem {

    /**
     * createUnit starts a CAVE_IN with the entering animation and a NANO with an empty sprite;
     * both begin in ENTERING.
     */
    override
    val supportingTypes = arrayOf(
        MDUnitSystem.Companion.MDUnitType.CAVE_IN,
        MDUnitSystem.Companion.MDUnitType.NANO
    )

    /**
     * States in which nanoInputControl reacts to the direction keys; in any other state, such as
     * INIT_WALK, ENTERING, DIE or LEAVE, input is ignored.
     */
    private val statesWithControl = setOf(
        EUnit.MDUnitState.IDLE,
        EUnit.MDUnitState.WALKING,
        EUnit.MDUnitState.BLINKING,
        EUnit.MDUnitState.WIGGLE,
        EUnit.MDUnitState.WAITING
    )
    /**
     * A hit from one of these types, reported through hitAction, sets off a big explosion at the
     * Nano's cell.
     */
    private val explodeByHit = setOf(
        MDUnitSystem.Companion.MDUnitType.DIAMOND,
        MDUnitSystem.Companion.MDUnitType.EMERALD,
        MDUnitSystem.Companion.MDUnitType.ROCK,
        MDUnitSystem.Companion.MDUnitType.SLIME_DROP,
        MDUnitSystem.Companion.MDUnitType.LAVA_DROP,
    )

    /**
     * Set in load; ctrl, nanoInputControl and move read it, so load must run before the first
     * update reaches them.
     */
    private lateinit var input: FFInput.InputDevice
    /**
     * Shared counter: control counts consecutive BALK-surrounded fast ticks with it, and ctrl
     * counts fast ticks in DEAD with it.
     */
    private var wait = 0
    /**
     * Set in load from whether the current zone lists any secrets; walk skips the secret lookup
     * when false.
     */
    private var hasSecrets = false
    private var secretControl: CompId = NO_COMP_ID
    /**
     * Secrets not yet triggered; walk moves a secret from here to activeSecrets, so each one
     * triggers at most once per load.
     */
    private var secrets = mutableListOf<SecretData>()
    /**
     * Read and pruned by NanoSystemSecretControl on slow ticks.
     */
    internal var activeSecrets = mutableListOf<ActiveSecret>()

    /**
     * True until run; ctrl, control, move and timeout return early while set.
     */
    private var stopped = true
    /**
     * Advanced only on fast ticks in ENTERING; the 11th increment makes it exceed 10, resets it
     * and switches to APPEARING.
     */
    var enteringTime = 0
    /**
     * Advanced per nanoIdleControl call in IDLE; the WAITING animation is possible only once it
     * exceeds 30, and picking it resets the count.
     */
    private var idleTime = 0

    /**
     * These ids are written by NanoSystemUnitBuilder during createUnit and reset to NO_COMP_ID by
     * clearSystem.
     */
    internal var enteringAnimationId = NO_COMP_ID
    internal var inAnimationId = NO_COMP_ID
    internal var outAnimationId = NO_COMP_ID
    internal var expAnimationId = NO_COMP_ID
    internal var blinkAnimationId = NO_COMP_ID
    internal var wiggleAnimationId = NO_COMP_ID
    internal var waitingAnimationId = NO_COMP_ID
    internal var leftAnimationId = NO_COMP_ID
    internal var rightAnimationId = NO_COMP_ID
    internal var dieAnimationId = NO_COMP_ID
    internal var balkDieAnimationId = NO_COMP_ID
    internal var timeoutAnimationId = NO_COMP_ID

    /**
     * Animation currently driving the sprite, deactivated before another starts; NO_COMP_ID while
     * the idle sprite shows.
     */
    private var currentAnimationId = NO_COMP_ID
    /**
     * Last horizontal walk animation (left or right), reused for up and down so vertical steps
     * keep the facing.
     */
    private var lastAnimationId = NO_COMP_ID

    /**
     * Set in createUnit; nanoInputControl and aliveAction dereference it with !!, so they need
     * createUnit to have run.
     */
    private var nanoIdleSpriteId: ProtoSprite? = null
    /**
     * NO_COMP_ID means no Nano exists; ctrl does nothing then and createUnit accepts a new one.
     */
    internal var entityId = NO_COMP_ID

    /**
     * Fetched in run; move, walk and portalIn dereference it with !!, so run must precede
     * movement.
     */
    private var tileGrid: TileGrid? = null

    /**
     * Cell of the Nano; taken from the entity's ETile in createUnit and changed in place by walk
     * and portalIn.
     */
    private var playerPosition = Position()
    /**
     * Scratch cell for the move target; walk reads it after move has filled it.
     */
    private val tempPosition = Position()

    /**
     * Becomes true only in aliveAction; death, portalIn and clearSystem set it false, and move and
     * the hazard checks do nothing without it.
     */
    internal var alive = false
        internal set

    val playerPositionX: Int
        get() = playerPosition.x
    val playerPositionY: Int
        get() = playerPosition.y

    /**
     * Update listener registered in load. Quit is checked first and pauses the play; input then
     * runs every update, while the ENTERING and DEAD timers further down advance only on fast
     * scheduler ticks.
     */
    private fun ctrl() {
        if (entityId == NO_COMP_ID || stopped) return

        if (alive) {
            if (input.buttonPressed(FFInput.ButtonType.QUIT)) {
                PlaySystem.pausePlay(PlayMenu)
                return
            }
        }
        val unit = FFContext.get(entityId, EUnit)

        nanoInputControl(unit)

        if (!PlayUtils.playScheduler.fast.needsUpdate())
            return

        when (unit.state) {
            EUnit.MDUnitState.ENTERING -> {
                enteringTime++
                if (enteringTime > 10) {
                    enteringTime = 0
                    unit.state = EUnit.MDUnitState.APPEARING
                    FFContext.deactivate(enteringAnimationId)
                    if (unit.type == MDUnitSystem.Companion.MDUnitType.CAVE_IN) {
                        FFContext.activate(expAnimationId)
                        PlaySystem.playFX(Init.Sounds.NANO_SPAWN.soundInstId)
                    } else {
                        FFContext.activate(outAnimationId)
                        PlaySystem.playFX(Init.Sounds.PORTAL_OUT.soundInstId)
                    }
                }
            }
            EUnit.MDUnitState.DEAD -> {
                wait++
                if (input.buttonPressed(FFInput.ButtonType.FIRE_1) || input.buttonPressed(FFInput.ButtonType.FIRE_2) || wait > 10) {
                    wait = 0
                    PlaySystem.endPlay()
                }
            }
            else -> Unit
        }
    }

    /**
     * Runs only on fast ticks while not stopped. Order matters: BALK surround first, then
     * instant-death neighbours, then idle or walk behaviour; each death path returns so the Nano
     * cannot move in the tick it dies.
     */
    internal fun control(id: Int, unit: EUnit) {
        if (stopped || !PlaySystem.fastTick) return

        // Being surrounded by BALK kills the Nano once wait goes past 10 in a row. Freed, the count
        // starts again.
        if (alive && PlayUtils.surroundedBy(playerPosition, MDUnitSystem.Companion.UnitAspect.BALK)) {
            wait++
            if (wait > 10) {
                wait = 0
                alive = false
                unit.state = EUnit.MDUnitState.DIE
                FFContext.activate(balkDieAnimationId)
                PlaySystem.playFX(Init.Sounds.DIE.soundInstId, 0)
                return
            }
        } else if (alive) {
            // Only cleared while alive; when not alive the count is left for the DEAD timer in
            // ctrl.
            wait = 0
        }
        // Instant death when a SPECIAL_ITEM_ENEMY is in the surrounding, or TOXIC is without the
        // ORANGE batch, or HEAT is without the PURPLE batch; each batch makes its aspect harmless.
        if (alive && (PlayUtils.hasTypeInSurrounding(
                playerPosition,
                MDUnitSystem.Companion.MDUnitType.SPECIAL_ITEM_ENEMY) ||
            (!GameState.hasBatch(Batch.ORANGE_BATCH) &&
                    PlayUtils.hasAspectInSurrounding(
                        playerPosition,
                        MDUnitSystem.Companion.UnitAspect.TOXIC)) ||
            (!GameState.hasBatch(Batch.PURPLE_BATCH) &&
                    PlayUtils.hasAspectInSurrounding(
                        playerPosition,
                        MDUnitSystem.Companion.UnitAspect.HEAT)))
        ) {
            alive = false
            unit.state = EUnit.MDUnitState.DIE
            FFContext.activate(balkDieAnimationId)
            PlaySystem.playFX(Init.Sounds.DIE.soundInstId, 0)
            return
        }

        when {

            // IDLE may start an idle animation; INIT_WALK or WALKING takes one step per fast tick
            // in unit.direction, and move turns INIT_WALK into WALKING.
            unit.state == EUnit.MDUnitState.IDLE -> nanoIdleControl(id)
            unit.state === EUnit.MDUnitState.INIT_WALK || unit.state === EUnit.MDUnitState.WALKING ->
                move(unit, unit.direction)
        }
    }

    /**
     * Random.nextInt(30) gives 0..29. A 1 (chance 1 in 30) starts blink or wiggle at even odds, 1
     * in 60 each; a 4 starts waiting, but only after idleTime exceeds 30. All three target states
     * are in statesWithControl, so a key press can cut them short.
     */
    internal fun nanoIdleControl(id: Int) {
        val nano = FFContext.get(id, EUnit)
        if (nano.state == EUnit.MDUnitState.IDLE) {
            idleTime++
            val rand = Random.nextInt(30)
            if (rand == 1) {
                if (Random.nextBoolean()) {
                    FFContext.activate(blinkAnimationId)
                    currentAnimationId = blinkAnimationId
                    nano.state = EUnit.MDUnitState.BLINKING
                } else {
                    FFContext.activate(wiggleAnimationId)
                    currentAnimationId = wiggleAnimationId
                    nano.state = EUnit.MDUnitState.WIGGLE
                }
            } else if (rand == 4 && idleTime > 30) {
                FFContext.activate(waitingAnimationId)
                nano.state = EUnit.MDUnitState.WAITING
                currentAnimationId = waitingAnimationId
                idleTime = 0
            }
        }
    }

    /**
     * The first pressed key in the order UP, RIGHT, DOWN, LEFT wins. Holding the current direction
     * returns early, so the running animation keeps going. A new direction sets INIT_WALK, which
     * control turns into a step on its next fast tick.
     */
    private fun nanoInputControl(unit: EUnit) {
        if (statesWithControl.contains(unit.state)) {
            when {
                input.buttonPressed(FFInput.ButtonType.UP) -> {
                    if (unit.direction == Direction.NORTH) return
                    unit.direction = Direction.NORTH
                    unit.state = EUnit.MDUnitState.INIT_WALK
                    if (currentAnimationId != NO_COMP_ID)
                        FFContext.deactivate(currentAnimationId)

                    // With no horizontal move yet, UP falls back to the left animation and DOWN to
                    // the right one; after walking right, UP reuses the right animation.
                    currentAnimationId = if (lastAnimationId != NO_COMP_ID) lastAnimationId else leftAnimationId
                    FFContext.activate(currentAnimationId)
                }
                input.buttonPressed(FFInput.ButtonType.RIGHT) -> {
                    if (unit.direction == Direction.EAST) return
                    unit.direction = Direction.EAST
                    unit.state = EUnit.MDUnitState.INIT_WALK
                    if (currentAnimationId != NO_COMP_ID)
                        FFContext.deactivate(currentAnimationId)

                    currentAnimationId = rightAnimationId
                    lastAnimationId = rightAnimationId
                    FFContext.activate(currentAnimationId)
                }
                input.buttonPressed(FFInput.ButtonType.DOWN) -> {
                    if (unit.direction == Direction.SOUTH) return
                    unit.direction = Direction.SOUTH
                    unit.state = EUnit.MDUnitState.INIT_WALK
                    if (currentAnimationId != NO_COMP_ID)
                        FFContext.deactivate(currentAnimationId)

                    currentAnimationId = if (lastAnimationId != NO_COMP_ID) lastAnimationId else rightAnimationId
                    FFContext.activate(currentAnimationId)
                }
                input.buttonPressed(FFInput.ButtonType.LEFT) -> {
                    if (unit.direction == Direction.WEST) return
                    unit.direction = Direction.WEST
                    unit.state = EUnit.MDUnitState.INIT_WALK
                    if (currentAnimationId != NO_COMP_ID)
                        FFContext.deactivate(currentAnimationId)

                    currentAnimationId = leftAnimationId
                    lastAnimationId = leftAnimationId
                    FFContext.activate(currentAnimationId)
                }

                // No direction held while WALKING: stop, clear the direction so the next press is
                // not skipped as a repeat, and show the idle sprite.
                unit.state == EUnit.MDUnitState.WALKING -> {
                    unit.state = EUnit.MDUnitState.IDLE
                    unit.direction = Direction.NONE
                    if (currentAnimationId != NO_COMP_ID)
                        FFContext.deactivate(currentAnimationId)

                    FFContext.get(Components.PLAY_NANO_ENTITY, ETile).ff_Sprite(nanoIdleSpriteId!!)
                    currentAnimationId = NO_COMP_ID
                }
            }
        }
    }

    /**
     * Makes the Nano playable: NANO type, IDLE state, idle sprite, header shown. Until it runs,
     * alive is false, so move returns at once and the hazard checks in control are skipped.
     */
    internal fun aliveAction() {
        FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).type = MDUnitSystem.Companion.MDUnitType.NANO
        FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).state = EUnit.MDUnitState.IDLE
        FFContext.get(Components.PLAY_NANO_ENTITY, ETile).ff_Sprite.invoke(nanoIdleSpriteId!!)
        PlayHeader.activate()
        alive = true
    }

    /**
     * Ignored while not alive; hits from types outside explodeByHit have no effect here.
     */
    internal fun hitAction(self: Int, other: Int) {
        if (!alive) return

        val otherType = FFContext.get(other, EUnit).type
        if (explodeByHit.contains(otherType)) {
            ExplosionSystem.bigExplosion(playerPosition)
        }
    }

    /**
     * Registers ctrl for updates and takes the input device. The secret lists are cleared first so
     * a reload does not keep secrets from the last zone; the secret controller is built only when
     * the zone has secrets.
     */
    override fun load(playState: PlayState) {
        FFContext.registerListener(FFApp.UpdateEvent, ::ctrl)
        input = FFContext.input.getDevice("MicroDashInput")

        secrets.clear()
        activeSecrets.clear()
        hasSecrets = PlaySystem.playState.currentZone.zone.secrets.isNotEmpty()
        if (hasSecrets) {
            secrets.addAll(PlaySystem.playState.currentZone.zone.secrets)
            secretControl = SimpleController.buildAndActivate(NanoSystemSecretControl())
        }
    }

    /**
     * Must follow createUnit and precede movement, since move and walk use tileGrid with !!.
     */
    override fun run() {
        tileGrid = FFContext.get(TileGrid, Components.PLAY_TILE_GRID)
        stopped = false
    }

    /**
     * Only while alive and running. LEAVE is outside statesWithControl, so input stops; the
     * timeout animation plays with the NANO_IN frames.
     */
    internal fun timeout() {
        if (alive && !stopped) {
            PlaySystem.playFX(Init.Sounds.TIMEOUT.soundInstId, 0)
            FFContext.get(entityId, EUnit).state = EUnit.MDUnitState.LEAVE
            if (currentAnimationId != NO_COMP_ID)
                FFContext.deactivate(currentAnimationId)
            FFContext.activate(timeoutAnimationId)
        }
    }

    /**
     * The target cell is the player cell moved by the direction's horizontal and vertical parts.
     * Cases in order: place a bomb, step onto or act on a blocked cell, stop at a semi-walkable
     * cell, otherwise grab or walk.
     */
    private fun move(unit: EUnit, direction: Direction) {
        if (!alive || stopped) return

        // Set before any outcome, so a blocked step still leaves WALKING and nanoInputControl can
        // return the Nano to IDLE on release.
        unit.state = EUnit.MDUnitState.WALKING
        tempPosition(playerPosition)
        GeomUtils.movePosition(tempPosition, direction.horizontal)
        GeomUtils.movePosition(tempPosition, direction.vertical)

        val nextId = tileGrid!![tempPosition]
        val nextUnit = FFContext.get(nextId, EUnit)

        // FIRE_2 toward an empty SPACE cell with bombs left places an active bomb there, uses one
        // bomb, flags the header and skips the step.
        if (input.buttonPressed(FFInput.ButtonType.FIRE_2) &&
            nextUnit.type == MDUnitSystem.Companion.MDUnitType.SPACE &&
            PlaySystem.playState.collectedBombs > 0
        ) {
            ExplosionSystem.createUnit(tempPosition, MDUnitSystem.Companion.MDUnitType.BOMB_ACTIVE)
            PlaySystem.playState.collectedBombs--
            PlayHeader.bombsChanged = true
            return
        }

        val grab = input.buttonPressed(FFInput.ButtonType.FIRE_1)
        // Blocked unless WALKABLE; an AMOEBA counts as passable when the GREEN batch is held.
        if (!nextUnit.type.aspects.contains(MDUnitSystem.Companion.UnitAspect.WALKABLE) &&
            !(nextUnit.type == MDUnitSystem.Companion.MDUnitType.AMOEBA && GameState.hasBatch(Batch.GREEN_BATCH))
            ) {
            if (nextUnit.type.aspects.contains(MDUnitSystem.Companion.UnitAspect.PICK_ABLE)) {
                // collect's result decides whether the cell was taken; with FIRE_1 held the item
                // is taken but the Nano stays put.
                if (nextUnit.collect(nextId, entityId.instanceId) && !grab)
                    walk()
            } else if (nextUnit.type.aspects.contains(MDUnitSystem.Companion.UnitAspect.PUSH_ABLE)) {
                // Pushing is tried via hit; the cell is then read again, and the Nano follows only
                // if the push left SPACE behind.
                nextUnit.hit(nextId, entityId.instanceId)
                val pNextId = tileGrid!![tempPosition]
                val pNextUnit = FFContext.get(pNextId, EUnit)
                if (pNextUnit.type == MDUnitSystem.Companion.MDUnitType.SPACE && !grab) {
                    walk()
                }
            }

        } else if (
            nextUnit.type.aspects.contains(MDUnitSystem.Companion.UnitAspect.SEMI_WALKABLE) &&
            !(nextUnit.type == MDUnitSystem.Companion.MDUnitType.ARROW_NORTH && direction == Direction.NORTH) &&
            !(nextUnit.type == MDUnitSystem.Companion.MDUnitType.ARROW_EAST && direction == Direction.EAST) &&
            !(nextUnit.type == MDUnitSystem.Companion.MDUnitType.ARROW_SOUTH && direction == Direction.SOUTH) &&
            !(nextUnit.type == MDUnitSystem.Companion.MDUnitType.ARROW_WEST && direction == Direction.WEST)
        ) {
            // Stops at a semi-walkable cell, except an arrow pointing the same way as the
            // movement, which falls through to the walkable branch.
            return
        } else {
            // FIRE_1 on a walkable cell removes its unit through the owning system while the Nano
            // stays in place.
            if (grab) {
                val nextId = tileGrid!![tempPosition]
                MDUnitSystem.Companion.systemForEntity(nextId).deleteUnit(tempPosition)
            } else {
                walk()
                // Random.nextInt(100) is 0..99, so values below 90 pick the first sound: 90% WALK1
                // on SPACE, else 90% WALK_SAND1.
                val sound = if (nextUnit.type == MDUnitSystem.Companion.MDUnitType.SPACE)
                    if (Random.nextInt(100) < 90) Init.Sounds.WALK1.soundInstId else Init.Sounds.WALK2.soundInstId
                else
                    if (Random.nextInt(100) < 90) Init.Sounds.WALK_SAND1.soundInstId else Init.Sounds.WALK_SAND2.soundInstId
                PlaySystem.playFX(sound)
            }
        }
    }

    /**
     * Removes the target's unit, leaves SPACE on the old cell, then moves the Nano there and
     * writes it into the grid.
     */
    private fun walk() {
        val nextId = tileGrid!![tempPosition]
        MDUnitSystem.Companion.systemForEntity(nextId).deleteUnit(tempPosition)
        SpaceSystem.createUnit(playerPosition, MDUnitSystem.Companion.MDUnitType.SPACE)

        if (hasSecrets) {
            // playerPosition still holds the cell being left here, since it is updated further
            // down.
            val secret = secrets.firstOrNull {
                it.x == playerPosition.x && it.y == playerPosition.y
            }
            if (secret != null) {
                secrets.remove(secret)
                activeSecrets.add(ActiveSecret(secret))
            }
        }

        // spherical zones wrap around at their borders
        if (PlaySystem.playState.currentZone.zone.spherical) {
            playerPosition.x = tempPosition.x % PlaySystem.playState.currentZone.zone.width
            playerPosition.y = tempPosition.y % PlaySystem.playState.currentZone.zone.height
            // Kotlin's % keeps the dividend's sign: with width 20, x = -1 gives -1 and is shifted
            // to 19, while x = 20 gives 0.
            if (playerPosition.x < 0) playerPosition.x = PlaySystem.playState.currentZone.zone.width + playerPosition.x
            if (playerPosition.y < 0) playerPosition.y = PlaySystem.playState.currentZone.zone.height + playerPosition.y
        } else playerPosition(tempPosition)

        // Writes the Nano's instance id into its new cell so grid lookups find it there.
        tileGrid!![playerPosition] = entityId.instanceId
    }

    /**
     * Only sets the flag; the update listener stays registered until clearSystem.
     */
    override fun stop() {
        stopped = true
    }

    /**
     * Builds a separate main-menu entity; its id is returned to the caller and not kept in
     * entityId.
     */
    internal fun createMainMenuNano(): CompId {
        val playTileSet = PlaySystem.gameTileSet
        return Entity.buildAndActivate(MainMenuNanoSetup(playTileSet))
    }

    /**
     * Stops the three idle animations and restores IDLE and the plain NANO sprite on the
     * PLAY_NANO_ENTITY's ESprite.
     */
    internal fun stopMainMenuNanoAnimation() {
        FFContext.deactivate(blinkAnimationId)
        FFContext.deactivate(waitingAnimationId)
        FFContext.deactivate(wiggleAnimationId)
        FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).state = EUnit.MDUnitState.IDLE
        FFContext.get(Components.PLAY_NANO_ENTITY, ESprite).ff_Sprite(PlaySystem.gameTileSet.NANO)
    }

    override
    /**
     * Throws if a Nano exists. Building the entity fills the animation ids, so enteringAnimationId
     * can be activated only after buildAndActivate.
     */
    fun createUnit(x: Int, y: Int, unitType: MDUnitSystem.Companion.MDUnitType) {

        if (entityId != NO_COMP_ID)
            throw IllegalStateException("NANO exists")

        val playTileSet = PlaySystem.gameTileSet
        val generalTileSet = FFContext.get(GeneralTileSet, Components.GENERAL_TILESET)

        nanoIdleSpriteId = playTileSet.NANO

        entityId = Entity.buildAndActivate(NanoSystemUnitBuilder(x, y, playTileSet, unitType, generalTileSet))

        if (unitType == MDUnitSystem.Companion.MDUnitType.CAVE_IN) {
            FFContext.activate(enteringAnimationId)
        } else if (unitType == MDUnitSystem.Companion.MDUnitType.NANO) {
            FFContext.get(entityId, ETile).ff_Sprite(playTileSet.EMPTY)
        }

        // Read from the entity under Components.PLAY_NANO_ENTITY rather than from entityId.
        playerPosition = FFContext.get(Components.PLAY_NANO_ENTITY, ETile).ff_Position
    }

    // Configs and handlers NanoSystemUnitBuilder builds the play Nano from.
    internal fun entityMetaConfig(): (EMeta) -> Unit = PlayNanoMetaSetup
    internal fun transformConfig(): (ETransform) -> Unit = PlayCameraViewSetup

    /**
     * Handed to EUnit by NanoSystemUnitBuilder as the hit, control and dispose handlers.
     */
    internal val unitHitHandler: (Int, Int) -> Unit = HitActionReference(this)
    internal val unitControlHandler: (Int, EUnit) -> Unit = NanoSystemControlReference
    internal val unitDisposeHandler: (Int, Int) -> Unit = NanoSystemDieAction

    /**
     * Each config pairs a property setup with frames from the builder's tile sets;
     * timeoutAnimationConfig takes the same NANO_IN frames as inAnimationConfig with a different
     * setup.
     */
    internal fun enteringAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemEnteringProperty { builder.playTileSet.NANO_ENTERING as Array<Frame.IntFrame> }
    internal fun expAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemExpToNanoProperty { builder.generalTileSet.EXP_TO_NANO as Array<Frame.IntFrame> }
    internal fun inAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemInProperty { builder.playTileSet.NANO_IN as Array<Frame.IntFrame> }
    internal fun outAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemOutProperty { builder.playTileSet.NANO_OUT as Array<Frame.IntFrame> }
    internal fun timeoutAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemInDeleteProperty { builder.playTileSet.NANO_IN as Array<Frame.IntFrame> }
    internal fun waitingAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemWaitingProperty { builder.playTileSet.NANO_WAITING as Array<Frame.IntFrame> }
    internal fun balkDieAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemBalkDieProperty { builder.generalTileSet.NANO_BALK_DIE as Array<Frame.IntFrame> }
    internal fun dieAnimationConfig(builder: NanoSystemUnitBuilder): (IntTimelineProperty) -> Unit =
        NanoSystemDieProperty { builder.generalTileSet.NANO_DIE as Array<Frame.IntFrame> }

    /**
     * Leaves SPACE on the old cell, places the Nano on the portal cell and plays the in-animation;
     * the callback replaces any earlier one. alive becomes false, so hazards and moves stop at
     * once.
     */
    internal fun portalIn(portalPosition: Position, callback: () -> Unit) {
        alive = false
        SpaceSystem.createUnit(playerPosition, MDUnitSystem.Companion.MDUnitType.SPACE)
        playerPosition(portalPosition)
        tileGrid!![playerPosition] = entityId.instanceId
        FFContext.deactivate(currentAnimationId)
        FFContext.get(entityId, EUnit).state = EUnit.MDUnitState.LEAVE
        FFContext.get(IntTimelineProperty, inAnimationId).ff_Callback = callback
        FFContext.activate(inAnimationId)
    }

    override
    /**
     * The coordinates go to the dispose handler the builder set on EUnit.
     */
    fun deleteUnit(x: Int, y: Int) {
        FFContext.get(Components.PLAY_NANO_ENTITY, EUnit).dispose(x, y)
    }

    /**
     * Stops all twelve animations but keeps them and their ids, unlike clearSystem, which deletes
     * them.
     */
    internal fun deactivateUnit() {
        FFContext.deactivate(enteringAnimationId)
        FFContext.deactivate(expAnimationId)
        FFContext.deactivate(inAnimationId)
        FFContext.deactivate(outAnimationId)
        FFContext.deactivate(leftAnimationId)
        FFContext.deactivate(rightAnimationId)
        FFContext.deactivate(blinkAnimationId)
        FFContext.deactivate(wiggleAnimationId)
        FFContext.deactivate(waitingAnimationId)
        FFContext.deactivate(balkDieAnimationId)
        FFContext.deactivate(dieAnimationId)
        FFContext.deactivate(timeoutAnimationId)
    }

    override
    /**
     * Removes the listener, entity, named components, animations and secret controller, and resets
     * every id to NO_COMP_ID so createUnit can run again.
     */
    fun clearSystem() {
        FFContext.disposeListener(FFApp.UpdateEvent, ::ctrl)
        FFContext.deleteQuietly(entityId)
        entityId = NO_COMP_ID

        FFContext.deleteQuietly(Components.PLAY_NANO_ENTITY)
        FFContext.deleteQuietly(Components.PLAY_NANO_CONTROL)

        FFContext.deleteQuietly(enteringAnimationId)
        FFContext.deleteQuietly(expAnimationId)
        FFContext.deleteQuietly(inAnimationId)
        FFContext.deleteQuietly(outAnimationId)
        FFContext.deleteQuietly(timeoutAnimationId)
        FFContext.deleteQuietly(leftAnimationId)
        FFContext.deleteQuietly(rightAnimationId)
        FFContext.deleteQuietly(blinkAnimationId)
        FFContext.deleteQuietly(wiggleAnimationId)
        FFContext.deleteQuietly(waitingAnimationId)
        FFContext.deleteQuietly(balkDieAnimationId)
        FFContext.deleteQuietly(dieAnimationId)

        enteringAnimationId = NO_COMP_ID
        expAnimationId = NO_COMP_ID
        inAnimationId = NO_COMP_ID
        outAnimationId = NO_COMP_ID
        blinkAnimationId = NO_COMP_ID
        wiggleAnimationId = NO_COMP_ID
        waitingAnimationId = NO_COMP_ID
        leftAnimationId = NO_COMP_ID
        rightAnimationId = NO_COMP_ID
        balkDieAnimationId = NO_COMP_ID
        dieAnimationId = NO_COMP_ID
        timeoutAnimationId = NO_COMP_ID
        currentAnimationId = NO_COMP_ID
        lastAnimationId = NO_COMP_ID

        FFContext.deleteQuietly(secretControl)
        secretControl = NO_COMP_ID
        hasSecrets = false
        secrets.clear()
        activeSecrets.clear()

        alive = false
    }

    /**
     * Progress of a triggered secret: lastSpawn counts slow ticks since the last attempt, count
     * the attempts so far.
     */
    class ActiveSecret(
        val secret: SecretData,
        var lastSpawn: Int = 0,
        var count: Int = 0
    )

}

/**
 * Sets up the Nano's components in ENTERING with a SOLID_WALL sprite; as a side effect it writes
 * every animation id into NanoSystem, which are valid only after the build.
 */
class NanoSystemUnitBuilder internal constructor(val x: Int,
                                                  val y: Int,
                                                  val playTileSet: GameTileSet,
                                                  val unitType: MDUnitType,
                                                  val generalTileSet: GeneralTileSet)
    : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(EMeta, NanoSystem.entityMetaConfig())
        entity.ff_With(ETransform, NanoSystem.transformConfig())
        entity.ff_With(ETile
        ) {
            ff_Position(x, y)
            ff_Sprite(playTileSet.SOLID_WALL)
        }
        entity.ff_With(EUnit) {
            state = MDUnitState.ENTERING
            type = unitType
            hit = NanoSystem.unitHitHandler
            control = NanoSystem.unitControlHandler
            dispose = NanoSystem.unitDisposeHandler
        }
        entity.ff_With(EAnimation) {
            NanoSystem.enteringAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.enteringAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.expAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.expAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.inAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.inAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.outAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.outAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.timeoutAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.timeoutAnimationConfig(this@NanoSystemUnitBuilder))
            // Left and right loop for as long as they are active, driving the ETile sprite
            // reference.
            NanoSystem.leftAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_LEFT
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            NanoSystem.rightAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_RIGHT
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Looping = true
            }
            NanoSystem.blinkAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_BLINK
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                // Blink and wiggle run once; their callbacks stop them and set the
                // PLAY_NANO_ENTITY's EUnit back to IDLE.
                ff_Callback = {
                    FFContext.deactivate(NanoSystem.blinkAnimationId)
                    FFContext[Components.PLAY_NANO_ENTITY, EUnit.Companion].state = MDUnitState.IDLE }
            }
            NanoSystem.wiggleAnimationId = ff_WithAnimation(IntTimelineProperty) {
                ff_Timeline = playTileSet.NANO_WIGGLE
                ff_PropertyRef = ETile.Property.SPRITE_REFERENCE
                ff_Callback =  {
                    FFContext.deactivate(NanoSystem.wiggleAnimationId)
                    FFContext[Components.PLAY_NANO_ENTITY, EUnit.Companion].state = MDUnitState.IDLE }
            }
            NanoSystem.waitingAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.waitingAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.balkDieAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.balkDieAnimationConfig(this@NanoSystemUnitBuilder))
            NanoSystem.dieAnimationId = ff_WithAnimation(IntTimelineProperty, NanoSystem.dieAnimationConfig(this@NanoSystemUnitBuilder))
        }
    }
}

class NanoSystemSecretControl internal constructor()
    : (SimpleController) -> Unit  {

    /**
     * On a slow tick each active secret counts up; when lastSpawn exceeds interval it resets, adds
     * an attempt and spawns the secret's unit if its cell is SPACE. With interval 3 and spawn 2,
     * attempts come on the 4th and 8th ticks, and the secret is removed after the second.
     */
    override fun invoke(controller: SimpleController) {
        controller.ff_ControlExpr = {
            if (PlayUtils.playScheduler.slow.needsUpdate()) {
                val toRemove = mutableListOf<NanoSystem.ActiveSecret>()
                for (activeSecret in NanoSystem.activeSecrets) {
                    activeSecret.lastSpawn ++
                    if (activeSecret.lastSpawn > activeSecret.secret.interval) {
                        activeSecret.lastSpawn = 0
                        activeSecret.count ++
                        if (activeSecret.count >= activeSecret.secret.spawn) {
                            toRemove += activeSecret
                        }
                        if (PlayUtils.isOfType(activeSecret.secret.x, activeSecret.secret.y, MDUnitType.SPACE)) {
                            MDUnitSystem.systemForType(activeSecret.secret.unit).createUnit(
                                    activeSecret.secret.x, activeSecret.secret.y, activeSecret.secret.unit)
                        }
                    }
                }
                // Removal waits until after the loop.
                NanoSystem.activeSecrets.removeAll(toRemove)
            }
        }
    }
}

/*
 * Runs the title-screen menu for the four save slots: choosing a slot to play or start, choosing
 * one to rename or delete, and typing a player name on a character grid. A State value decides
 * what the input methods up, down, left, right, select and back do. Each screen is built by a
 * create method that first deletes every entity listed in ids and then records the new ones there.
 * The two entry points set initState, which the slot grid copies into state each time it is
 * rebuilt and which saveGame checks to choose between starting a new game and renaming the loaded
 * one. Slot data is read from Init.saveData, and changes go through GameState and Init.saveData().
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.CharacterMetaData
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta
import com.talvolio.microdash.Activation
import com.talvolio.microdash.Batch
import com.talvolio.microdash.Components
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.util.collection.DynArray
import com.talvolio.util.geom.Position
import com.talvolio.util.geom.PositionF

/**
 * Being an object, its fields outlive deactivate. createSlotSelection re-reads selection from the
 * current game and createPlayEdit clears the name buffer, but charSelection keeps its last value,
 * so the name cursor reopens where it was left.
 */
object GameSelection : Activation {

    // row 4: 'l' deletes the last character, 'n' confirms the name
    private val chars = arrayOf( 
        charArrayOf( 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J' ), 
        charArrayOf( 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T' ), 
        charArrayOf( 'U', 'V', 'W', 'X', 'Y', 'Z', ':', ';', '-', ' ' ), 
        charArrayOf( '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' ), 
        charArrayOf( ' ', ' ', ' ', ' ', 'l', 'n', ' ', ' ', ' ', ' ' ) 
    )
    /**
     * Indexed by slotSelection: in select, 0 opens the name editor and 1 deletes the game.
     */
    private val gameSlotSelection = arrayOf( "EDIT NAME", "DELETE GAME" )

    /**
     * Once the buffer holds this many characters, select overwrites the last one instead of
     * appending.
     */
    private const val MAX_PLAYER_NAME_CHARS = 16

    private const val SCALE = 6f
    private const val SCALE_PLAYER = 8f
    private const val TEXT_SCALE = 3f
    private const val TEXT2_SCALE = 2f
    /**
     * Origin of the slot grid. Slots 2 and 4 shift right by GAME_ICON_WIDTH and slots 3 and 4
     * shift down by GAME_ICON_HEIGHT, e.g. slot 4 sits at (490, 390).
     */
    private const val POSITION_Y = 210
    private const val POSITION_X = 80
    /**
     * Vertical spacing between the rows of the name editor and of the edit list.
     */
    private const val Y_STEP = 60
    private const val GAME_ICON_WIDTH = 410
    private const val GAME_ICON_HEIGHT = 180
    
    internal val textColor = Init.Colors.GREY_1.get()
    private val selectionColor = Init.Colors.RED_4.get()
    private val finishedColor = Init.Colors.GREEN_3.get()

    /**
     * Slot number 1..4, laid out as 1 2 over 3 4. The arrow handlers move it within that grid and
     * retint the sprite named SLOT_<n>.
     */
    private var selection = 1
    /**
     * Index into gameSlotSelection, reset to 0 whenever the edit list is built.
     */
    private var slotSelection = 0

    /**
     * Both SLOT_ states show the slot grid and differ only in what select and back do.
     * EDIT_SELECTION is the rename/delete list and EDIT_PLAY is the name editor.
     */
    private enum class State {
        SLOT_GAME_SELECTION,
        SLOT_EDIT_SELECTION,
        EDIT_PLAY,
        EDIT_SELECTION
    }
    /**
     * Remembers which entry point opened the menu. It survives the sub-screens, so back and
     * saveGame can return to the right place.
     */
    private var initState = State.SLOT_GAME_SELECTION
    private var state = State.SLOT_GAME_SELECTION
    
    /**
     * Ids of every entity this menu has built, so each rebuild and deactivate can delete them all
     * in one call.
     */
    private val ids = DynArray.of<CompId>( 50, 20 )

    /**
     * The name being typed. It starts empty each time the editor opens, even when the slot already
     * has a name.
     */
    private var playerNameBuffer = StringBuilder()
    private val cursorPosition = PositionF( 0f, 0f )
    /**
     * Column x and row y into chars.
     */
    private var charSelection = Position( 0, 0 )

    /**
     * Sets initState before handing this menu to Title, because createSlotSelection copies
     * initState into state when it builds the grid.
     */
    fun activateGameSelection() {
        initState = State.SLOT_GAME_SELECTION
        Title.activateMenu( this )
    }

    /**
     * Same as activateGameSelection but for the rename/delete path; back from the grid then goes
     * to Options instead of MainMenu.
     */
    fun activateEditSelection() {
        initState = State.SLOT_EDIT_SELECTION
        Title.activateMenu( this )
    }
    
    /**
     * Builds the grid before registering KeyControlAction; deactivate disposes of the same
     * listener.
     */
    override fun activate() {
        createSlotSelection()
        FFContext.registerListener( FFApp.UpdateEvent, KeyControlAction )
    }

    /**
     * Clears the current screen, draws all four slots, then highlights the current game's slot. A
     * slot number below 1 is raised to 1 before the lookup by name, and state is restored from
     * initState only after the grid exists.
     */
    private fun createSlotSelection() {
        FFContext.deleteAllQuietly( ids )
        ids.clear()
        createSlot( 1 )
        createSlot( 2 )
        createSlot( 3 )
        createSlot( 4 )
        selection = GameState.currentGame.slot
        if ( selection < 1 ) { selection = 1 }
        FFContext[ "SLOT_$selection", ESprite].ff_Tint( selectionColor )
        state = initState
    }
         
    /**
     * Builds the name editor: a heading, two tile-set sprites and the slot's current name (blank
     * for an empty slot), stacked Y_STEP apart from POSITION_Y, plus the character grid placed at
     * (100, 100).
     */
    private fun createPlayEdit() {
        FFContext.deleteAllQuietly( ids )
        ids.clear()
        
        playerNameBuffer.clear()
        val name = if( isEmptySlot( selection ) )  "" else getGame( selection ).playerName
        
        val globalTileSet = FFContext.get( GlobalTileSet, Components.GLOBAL_TILESET )

        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( POSITION_X.toFloat(), POSITION_Y.toFloat() )
                ff_Scale( TEXT_SCALE, TEXT_SCALE )
            }
            ff_With( EText ) {
                ff_Text.append( "ENTER NAME" )
                ff_Tint( textColor )
            }
        } )
        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( POSITION_X.toFloat(), ( POSITION_Y + Y_STEP ).toFloat() )
                ff_Scale( SCALE_PLAYER, SCALE_PLAYER )
            }
            ff_With( ESprite ) {
                ff_Sprite( globalTileSet.GAME_PLAYER_NAME )
            }
        } )
        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( POSITION_X.toFloat(), ( POSITION_Y + 2 * Y_STEP ).toFloat() )
                ff_Scale( SCALE, SCALE )
            }
            ff_With( ESprite ) {
                ff_Sprite( globalTileSet.GAME_PLAYER_CHARS )
            }
        } )
        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( POSITION_X.toFloat(), ( POSITION_Y + 3 * Y_STEP ).toFloat() )
                ff_Scale( TEXT_SCALE, TEXT_SCALE )
            }
            ff_With( EText ) {
                ff_Text.append( name )
                ff_Tint( textColor )
            }
        } )

        val charDataSelected = CharacterMetaData.of { ff_Tint( selectionColor ) }
        val charDataUnselected = CharacterMetaData.of { ff_Tint( textColor ) }
        // Produces "\n A B ... J\n K L ..." with 21 characters per row. The resolver's index
        // formula depends on this layout, so changing the separator or the row length moves the
        // highlight.
        val str = chars.map { it.fold( "" ) { acc, c -> acc + " " + c } }.fold( "" ) { acc, s -> acc + "\n" + s }
        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( 100f, 100f )
                ff_Scale( TEXT_SCALE, TEXT_SCALE )
            }
            ff_With( EText ) {
                ff_Text.append( str )
            }
            // each row is a line break followed by one " c" pair per character
            ff_With( ETextMeta ) {
                // Row y starts at index 21*y with its line break and a space, so column x is at
                // 21*y + 2*x + 2; e.g. cursor (3, 1) gives 29, which is the 'N'.
                ff_Resolver = { index ->
                    if( index == charSelection.y * 21 + charSelection.x * 2 + 2 ) charDataSelected else charDataUnselected
                }
            }
        } )
        
        state = State.EDIT_PLAY
    }

    /**
     * Loads the chosen slot as the current game first, because saveGame's rename branch writes to
     * GameState.currentGame. It then shows the EDIT NAME / DELETE GAME list with item 0
     * highlighted; items are named GameSlotItem_<i> so up and down can retint them by name.
     */
    private fun createNewSelection() {
        GameState.loadGame( this.selection )
        FFContext.deleteAllQuietly( ids )
        ids.clear()
        
        gameSlotSelection.forEachIndexed { i, text ->
            ids.plus( Entity.buildAndActivate {
                ff_With( EMeta ) { ff_Name = "GameSlotItem_$i" }
                ff_With( ETransform ) {
                    ff_Position( POSITION_X.toFloat(), ( POSITION_Y + i * Y_STEP ).toFloat() )
                    ff_Scale( TEXT_SCALE, TEXT_SCALE )
                }
                ff_With( EText ) {
                    ff_Text.append( text )
                    ff_Tint( textColor )
                }
            } )
        }

        slotSelection = 0
        FFContext[ "GameSlotItem_$slotSelection", EText ].ff_Tint( selectionColor )

        state = State.EDIT_SELECTION
    }

    /**
     * Draws one slot at its corner: the frame sprite named SLOT_<slot> used for the highlight, and
     * the player name, shown as EMPTY for the [[NO_NAME]] marker and tinted finishedColor when
     * every batch is done. The slot also gets a stats line and the batch icons.
     */
    private fun createSlot( slot: Int ) {

        val globalTileSet = FFContext.get( GlobalTileSet, Components.GLOBAL_TILESET )
        val x = when( slot ) { 2, 4 -> POSITION_X + GAME_ICON_WIDTH; else -> POSITION_X }
        val y = when( slot ) { 3, 4 -> POSITION_Y + GAME_ICON_HEIGHT; else -> POSITION_Y }

        val game = getGame( slot )
        val name = if( game.playerName == "[[NO_NAME]]" ) "EMPTY" else game.playerName
        ids.plus( Entity.buildAndActivate {
            ff_With( EMeta ) { ff_Name = "SLOT_$slot" }
            ff_With( ETransform ) {
                ff_Position( x.toFloat(), y.toFloat() )
                ff_Scale( SCALE, SCALE )
            }
            ff_With( ESprite ) {
                ff_Sprite( globalTileSet.GAME_SLOT )
                ff_Tint( textColor )
            }
        } )


        ids.plus( Entity.buildAndActivate {
            ff_With( ETransform ) {
                ff_Position( x.toFloat(), y.toFloat() )
                ff_Scale( TEXT_SCALE, TEXT_SCALE )
            }
            ff_With( EText ) {
                ff_Text.append( name )
                ff_Tint( if( game.batches.all { it } ) finishedColor else textColor )
            }
        } )

        // Fixed-width, zero-padded values keep the marker positions in slotTitleIndexes valid.
        // Lives below 1 are shown as 01.
        val dScore = toDisplayNumber( collectScore( slot ), 6 )
        val dOpals = toDisplayNumber( collectOpals( slot ), 3 )
        val cavesSolved = toDisplayNumber( collectCaves( slot ), 3 )
        val lives = getGame( slot ).lives
        val livesD = toDisplayNumber( if( lives < 1 ) 1 else lives, 2 )
        val tries = toDisplayNumber( getGame( slot ).tries, 2 )
        ids.plus( Entity.buildAndActivate( SlotEntityBuilder( x, y, dScore, dOpals, cavesSolved, livesD, tries ) ) )
     
        createBatches( slot )
    }
    
    /**
     * Adds one icon per Batch, 20 px apart by ordinal and offset (30, 50) inside the slot. A batch
     * marked done in game.batches shows its own treasure sprite, any other batch a placeholder.
     * For slot 4, ordinal 2 lands at (80+410+30+40, 210+180+50) = (560, 440).
     */
    private fun createBatches( slot: Int ) {
        val generalTileSet = FFContext.get( GeneralTileSet, Components.GENERAL_TILESET )
        val game = getGame( slot )
        val x = POSITION_X + when( slot ) { 2, 4 -> GAME_ICON_WIDTH; else -> 0 } + 30
        val y = POSITION_Y + when( slot ) { 3, 4 -> GAME_ICON_HEIGHT; else -> 0 } + 50
        Batch.values().forEach {
            if( game.batches[ it.ordinal ] ) {
                val gameTileSet = FFContext.get( GameTileSet, it.gameTileSet )
               
                ids.plus( Entity.buildAndActivate {
                    ff_With( ETransform ) {
                        ff_Position( ( x + it.ordinal * 20 ).toFloat(), y.toFloat() )
                    }
                    ff_With( ESprite ) {
                        ff_Sprite( gameTileSet.ITEM_TREASURE )
                    }
                } )
            } else {
                ids.plus( Entity.buildAndActivate {
                    ff_With( ETransform ) {
                        ff_Position( ( x + it.ordinal * 20 ).toFloat(), y.toFloat() )
                    }
                    ff_With( ESprite ) {
                        ff_Sprite( generalTileSet.BATCH_PLACE_HOLDER )
                    }
                } )
                
            }
        }
    }

    /**
     * In the grid, top-row slots move to the slot below and bottom-row slots stay put. The old
     * sprite is untinted before selection changes, since the lookup is by SLOT_ name. In the edit
     * list it stops at the last item; in the editor it moves the cursor one row down.
     */
    internal fun down() {
        when( state ) {
            State.SLOT_EDIT_SELECTION, State.SLOT_GAME_SELECTION -> {
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( textColor )
                selection = when( selection ) {
                    1 -> 3
                    2 -> 4
                    else -> selection
                }
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( selectionColor )
            }
            State.EDIT_SELECTION -> {
                if ( slotSelection < gameSlotSelection.size - 1 ) {
                    FFContext[ "GameSlotItem_$slotSelection", EText ].ff_Tint( textColor )
                    ++slotSelection
                    FFContext[ "GameSlotItem_$slotSelection", EText ].ff_Tint( selectionColor )
                }
            }
            State.EDIT_PLAY -> {
                moveCursor( 0, 1 )
            }
        }
    }

    /**
     * Moves 2 to 1 and 4 to 3 in the grid. It does nothing in the edit list, whose items are
     * stacked vertically.
     */
    internal fun left() {
        when( state ) {
            State.SLOT_EDIT_SELECTION, State.SLOT_GAME_SELECTION -> {
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( textColor )
                selection = when( selection ) {
                    2 -> 1
                    4 -> 3
                    else -> selection
                }
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( selectionColor )
            }
            State.EDIT_SELECTION -> {}
            State.EDIT_PLAY -> {
                moveCursor( -1, 0 )
            }
        }
    }

    /**
     * Mirror of left: moves 1 to 2 and 3 to 4.
     */
    internal fun right() {
        when( state ) {
            State.SLOT_EDIT_SELECTION, State.SLOT_GAME_SELECTION -> {
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( textColor )
                selection = when( selection ) {
                    1 -> 2
                    3 -> 4
                    else -> selection
             }
             FFContext[ "SLOT_$selection", ESprite ].ff_Tint( selectionColor )
             }
            State.EDIT_SELECTION -> {}
            State.EDIT_PLAY -> {
                moveCursor( 1, 0 )
            }
        }
    }

    /**
     * Mirror of down; in the edit list it stops at index 0.
     */
    internal fun up() {
        when( state ) {
            State.SLOT_EDIT_SELECTION, State.SLOT_GAME_SELECTION -> {
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( textColor )
                selection = when( selection ) {
                    3 -> 1
                    4 -> 2
                    else -> selection
                }
                FFContext[ "SLOT_$selection", ESprite ].ff_Tint( selectionColor )
            }
            State.EDIT_SELECTION -> {
            if ( slotSelection > 0 ) {
                FFContext[ "GameSlotItem_$slotSelection", EText ].ff_Tint( textColor )
                --slotSelection
                FFContext[ "GameSlotItem_$slotSelection", EText ].ff_Tint( selectionColor )
            }
            }
            State.EDIT_PLAY -> {
                moveCursor( 0, -1 )
            }
        }
    }

    /**
     * From the grid it leaves to the menu that matches initState. From the edit list or the name
     * editor it rebuilds the grid and discards any typed name.
     */
    internal fun back() {
        when( state ) {
            State.SLOT_GAME_SELECTION -> {
                Title.activateMenu( MainMenu )
            }
            State.SLOT_EDIT_SELECTION -> {
                Title.activateMenu( Options )
            }
            State.EDIT_SELECTION -> {
                createSlotSelection()
            }
            State.EDIT_PLAY -> {
                createSlotSelection()
            }
        }
    }

    /**
     * In play mode an empty slot opens the name editor and a used one starts the game; in edit
     * mode empty slots are ignored. In the editor, cell (4, 4) removes the last character (nothing
     * when empty), cell (5, 4) saves, and any other cell adds its character.
     */
    internal fun select() {
        when( state ) {
            State.SLOT_GAME_SELECTION -> {
                if( isEmptySlot( selection ) ) {
                    createPlayEdit()
                } else {
                    playGame()
                }
            }
            State.SLOT_EDIT_SELECTION -> {
                if( !isEmptySlot( selection ) ) {
                    createNewSelection()
                }
            }
            State.EDIT_SELECTION -> {
                when( slotSelection ) {
                    0 -> createPlayEdit()
                    1 -> deleteGame()
                    else -> back()
                }
            }
            State.EDIT_PLAY -> {
                if( charSelection.x == 4 && charSelection.y == 4 ) {
                    if( playerNameBuffer.length > 0 ) {
                        playerNameBuffer.deleteCharAt( playerNameBuffer.length - 1 )
                    }
                } else if( charSelection.x == 5 && charSelection.y == 4 ) {
                    saveGame()
                } else {
                    if( playerNameBuffer.length < MAX_PLAYER_NAME_CHARS ) {
                        playerNameBuffer.append( chars[ charSelection.y ][ charSelection.x ] )
                    } else {
                        // With the buffer full, the 16th character is replaced, so the name never
                        // grows past MAX_PLAYER_NAME_CHARS.
                        playerNameBuffer.setCharAt( MAX_PLAYER_NAME_CHARS - 1, chars[ charSelection.y ][ charSelection.x ] )
                    }
                }
            }
        }
    }

    private fun playGame() {
        GameState.loadGame( selection )
        Title.activateMenu( WorldSelection )
    }

    /**
     * From play mode a new game is created in the selected slot and play continues in
     * WorldSelection. From edit mode the game loaded by createNewSelection is renamed, saved, and
     * the menu returns to Options. An empty buffer is stored as an empty name, which isEmptySlot
     * does not count as empty.
     */
    private fun saveGame() {
        if( initState == State.SLOT_GAME_SELECTION ) {
            GameState.newGame( selection, playerNameBuffer.toString() )
            Title.activateMenu( WorldSelection )
        } else {
            GameState.currentGame.playerName = playerNameBuffer.toString()
            Init.saveData()
            Title.activateMenu( Options )
        }
    }

    /**
     * Persists the deletion and rebuilds the grid, which also puts state back to initState.
     */
    private fun deleteGame() {
        GameState.deleteGame( selection )
        Init.saveData()
        createSlotSelection()
    }

    /**
     * Maps slot 1..4 to the save data's four games; any other number throws.
     */
    private fun getGame( slot: Int ) = 
        when( slot ) {
            1 -> Init.saveData.game1
            2 -> Init.saveData.game2
            3 -> Init.saveData.game3
            4 -> Init.saveData.game4
            else -> throw IllegalStateException()
    }
    
    /**
     * A slot is empty when its name is the [[NO_NAME]] marker. Numbers outside 1..4 count as empty
     * rather than throwing as getGame does.
     */
    private fun isEmptySlot( slot: Int ) = 
        when( slot ) {
            1 -> Init.saveData.game1.playerName == "[[NO_NAME]]"
            2 -> Init.saveData.game2.playerName == "[[NO_NAME]]"
            3 -> Init.saveData.game3.playerName == "[[NO_NAME]]"
            4 -> Init.saveData.game4.playerName == "[[NO_NAME]]"
            else -> true
    }

    /**
     * Clamps the cursor into the 10 x 5 grid, then pulls x into 4..5 on row 4, the delete and
     * confirm cells. For example, pressing down from (8, 3) lands on (5, 4).
     */
    private fun moveCursor( x: Int, y: Int ) {
        charSelection.x += x
        charSelection.y += y
        
        if( charSelection.x < 0 ) {
            charSelection.x = 0
        }
        if( charSelection.x > 9 ) {
            charSelection.x = 9
        }
        if( charSelection.y < 0 ) {
            charSelection.y = 0
        }
        if( charSelection.y > 4 ) {
            charSelection.y = 4
        }
        
        if( charSelection.y == 4 && charSelection.x < 4 ) {
            charSelection.x = 4
        }
        if( charSelection.y == 4 && charSelection.x > 5 ) {
            charSelection.x = 5
        }

        cursorPosition.x = 100f + ( charSelection.x * 10 )
        cursorPosition.y = 100f + ( charSelection.y * 10 )
    }

    /**
     * Left-pads with zeros up to length, e.g. (42, 6) gives "000042". Values already that long are
     * returned whole, never cut.
     */
    private fun toDisplayNumber( number: Int, length: Int ): String {
        var strVal = number.toString()
        while( strVal.length < length ) {
            strVal = "0$strVal"
        }
        return strVal
    }

    /**
     * Sums the score of every cave in every world of the slot, giving 0 when there is no world
     * data.
     */
    private fun collectScore( slot: Int ) = 
        getGame( slot ).worldData.values.flatMap { it.cavesData.values.map { it.score } }.fold( 0 ) { acc, i -> acc + i }
    
    private fun collectOpals( slot: Int ) = 
        getGame( slot ).worldData.values.flatMap { it.cavesData.values.map { it.opals } }.fold( 0 ) { acc, i -> acc + i }

    /**
     * Counts each cave with a positive score as solved, across all worlds.
     */
    private fun collectCaves( slot: Int ) = 
        getGame( slot ).worldData.values.flatMap { it.cavesData.values }.map { if( it.score > 0 ) 1 else 0 }.fold( 0 ) { acc, i -> acc + i }


    /**
     * KeyControlAction is a single object, so the listener disposed here is the same instance that
     * activate registered.
     */
    override fun deactivate() {
        // Deleting the entities and clearing ids leaves nothing behind from whichever sub-screen
        // was showing.
        FFContext.disposeListener( FFApp.UpdateEvent, KeyControlAction )
        FFContext.deleteAllQuietly( ids )
        ids.clear()
    }
    
    /**
     * Indexes of the marker characters of the stats line; SlotTextResolver styles them with
     * slotTitleText and every other character with normalTitleText. The lookup is by position, so
     * it depends on the fixed widths toDisplayNumber gives each number.
     */
    internal val slotTitleIndexes = intArrayOf( 0, 8, 13, 18 )
    internal val slotTitleText = CharacterMetaData.of( SlotTitleTextSetup )
    internal val normalTitleText = CharacterMetaData.of( NormalTitleTextSetup )
}

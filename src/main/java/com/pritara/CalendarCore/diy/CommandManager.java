package com.pritara.CalendarCore.diy;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of the DIY strokes: the drawn strokes in order, and the undone ones.
 */
public class CommandManager {
	private final List<DrawingPath> currentStack = new ArrayList<DrawingPath>();
	private final List<DrawingPath> redoStack = new ArrayList<DrawingPath>();

	public void addCommand(DrawingPath command) {
		redoStack.clear();
		currentStack.add(command);
	}

	/** Moves the last stroke to the redo stack; does nothing when there is none. */
	public void undo() {
		if (!currentStack.isEmpty()) {
			redoStack.add(currentStack.remove(currentStack.size() - 1));
		}
	}

	/** Draws the last undone stroke again on its own canvas. */
	public void redo() {
		if (!redoStack.isEmpty()) {
			DrawingPath command = redoStack.remove(redoStack.size() - 1);
			currentStack.add(command);
			command.draw(command.canvas);
		}
	}

	public boolean hasMoreRedo() {
		return !redoStack.isEmpty();
	}

	public boolean hasMoreUndo() {
		return !currentStack.isEmpty();
	}

	public void clearAll() {
		currentStack.clear();
		redoStack.clear();
	}

	public void executeAll(Canvas canvas) {
		for (DrawingPath command : currentStack) {
			command.draw(canvas);
		}
	}
}

/*
 * Provides the shared behaviour of a hard point editing field: a layered pane holding a background
 * image, a divider, two crosshair lines and one draggable label per hard point. Each hard point
 * label gets a press listener and a motion listener. The motion listener and the outer class reach
 * the press listener's flags by casting the label's first mouse listener. The field shares guide
 * state across all labels: an optional guide hard point, the hard points snapped to its column or
 * row, and the locked hard points. Subclasses must fill hps, the four labels and field before
 * calling setUpPane, and they supply the drag bounds and the crosshair hiding.
 */
package src.uiComponents.hpFields;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import src.components.HardPoint;

public abstract class AbstractHPField implements HPField {
	
	protected JLayeredPane field;
	protected JLabel bgImage, divider;
	protected JLabel xhairH, xhairV;
	
	/**
	 * Filled by the subclass constructor; setUpPane and the layout methods visit every slot, so
	 * each one must hold a hard point.
	 */
	protected HardPoint[] hps;
	
	/**
	 * Null when no guide is set. guidedHPs is null until a guide is chosen and goes back to null
	 * in unsetGuidedHPs; while a guide exists it lists the hard points that follow it when it is
	 * dragged.
	 */
	private HardPoint guideHP;
	/**
	 * Kept so resetSettings can clear the lock flag on each locked hard point's listener.
	 */
	private LinkedList<HardPoint> guidedHPs, lockedHPs;
	private boolean doCrosshairs = false;
	/**
	 * The drag step divides by this value, so it must be positive; 0 throws ArithmeticException.
	 * The default of 1 leaves drag positions unrounded.
	 */
	private int numGridSize = 1;
	
	public static final String PATH_PREFIX = "Images/";
	
	public AbstractHPField() {
		lockedHPs = new LinkedList<HardPoint>();
	}
	
	/**
	 * The int passed to add is a position within the pane's default layer, and lower positions
	 * paint on top. The crosshairs therefore sit above everything, and hard point labels sit above
	 * the divider and background.
	 */
	protected void setUpPane() {
		field.setOpaque(false);
		
		field.add(bgImage, 2);
		field.add(divider, 1);
		field.add(xhairH, 0);
		field.add(xhairV, 0);
		
		for (HardPoint hp : hps) {
			field.add(hp.getLabel(), 1);
		}
	}
	
	public JLayeredPane getPane() {
		return field;
	}
	
	public HardPoint[] getHPs() {
		return hps;
	}
	
	public JLabel getBGImage() {
		return bgImage;
	}
	
	public void setBGImage(ImageIcon newImage) {
		bgImage.setIcon(newImage);
	}
	
	public boolean doCrosshairs() {
		return doCrosshairs;
	}
	
	/**
	 * Switching on only shows the lines at once when a guide exists; otherwise they appear on the
	 * next left press of a hard point.
	 */
	public void toggleCrosshairs() {
		if(doCrosshairs) {
			doCrosshairs = false;
			hideCrosshairs();
		} else {
			doCrosshairs = true;
			if(guideHP != null) {
				moveCrosshairs(guideHP);
			}
		}
	}
	
	public int getGridSize() {
		return numGridSize;
	}
	
	public void setGridSize(int gridSize) {
		this.numGridSize = gridSize;
	}
	
	/**
	 * Clears the guide, every follower's snap flags and every lock, but does not move any label.
	 */
	public void resetSettings() {
		guideHP = null;
		if (guidedHPs != null) {
			unsetGuidedHPs();
		}
		hideCrosshairs();
		
		for (HardPoint hp : lockedHPs) {
			// This relies on HPMouseListener being the label's first registered MouseListener, as
			// set up by addHPMouseListeners.
			HPMouseListener listener = (HPMouseListener) hp.getLabel().getMouseListeners()[0];
			listener.isLocked = false;
		}
		lockedHPs = new LinkedList<HardPoint>();
	}
	
	/**
	 * guidedHPs must be non-null here. Followers keep their current positions and only lose their
	 * snap flags.
	 */
	private void unsetGuidedHPs() {
		for (HardPoint guidedHP : guidedHPs) {
			HPMouseListener listener = (HPMouseListener) guidedHP.getLabel().getMouseListeners()[0];
			listener.isColumnSnapped = false;
			listener.isRowSnapped = false;
		}
		guidedHPs = null;
	}

	public void arrangeDefaultHPLayout() {
		for (int index = 0; index < hps.length; index++) {
			hps[index].getLabel().setLocation(hps[index].getDefaultPosition());
		}
	}
	
	/**
	 * Raising each label to z-order 0 in array order leaves the last hard point painted on top.
	 * The label must already have a parent, which setUpPane provides.
	 */
	public void arrangeCustomHPLayout() {
		for (int index = 0; index < hps.length; index++) {
			hps[index].getLabel().getParent().setComponentZOrder(hps[index].getLabel(), 0);
			hps[index].getLabel().setLocation(hps[index].getCustomPosition());
		}
	}
	
	/**
	 * Overwrites each custom position Point with the default coordinates without moving any label;
	 * the labels move on the next arrangeCustomHPLayout.
	 */
	public void removeCustomHPSettings() {
		for (int index = 0; index < hps.length; index++) {
			hps[index].getCustomPosition().setLocation(hps[index].getDefaultPosition());
		}
	}
	
	/**
	 * Both lines line up with the label's top-left corner. Example for TIHPField: background
	 * height 157 and label height 18 give a max of 139, so a label at y 167 below the divider puts
	 * the horizontal line at 139.
	 */
	private void moveCrosshairs(HardPoint hp) {
		int y = hp.getLabel().getY();
		// keep the horizontal line inside the background image
		int max = bgImage.getHeight() - hp.getLabel().getHeight();
		if(y > max) {
			y = max;
		}
		xhairH.setLocation(0, y);
		xhairV.setLocation(hp.getLabel().getX(), 0);
	}
	
	protected abstract Point checkDragBounds(int x, int y);
	
	/**
	 * Shows the text centred over the icon. Listeners are not attached here; subclasses call
	 * addHPMouseListeners separately.
	 */
	protected HardPoint hpLabel(String name, BufferedImage image) {
		HardPoint result = new HardPoint(name, true);
		
		result.getLabel().setIcon(new ImageIcon(image));
		result.getLabel().setHorizontalTextPosition(SwingConstants.CENTER);
		result.getLabel().setVerticalTextPosition(SwingConstants.CENTER);
		
		return result;
	}
	
	/**
	 * getMouseListeners lists only MouseListeners, so HPMouseListener ends up at index 0 as long
	 * as the label had no mouse listener before this call.
	 */
	protected void addHPMouseListeners(HardPoint hp) {
		hp.getLabel().addMouseMotionListener(new HPMouseMotionListener(hp));
		hp.getLabel().addMouseListener(new HPMouseListener(hp));
	}

	/**
	 * Holds per-hard-point state. canDrag is true from a left press until release. isLocked blocks
	 * dragging. Setting the column snap clears the row snap and the reverse, so at most one axis
	 * is snapped.
	 */
	protected class HPMouseListener extends MouseAdapter {

		private HardPoint hp;
		
		private boolean canDrag, isLocked, isColumnSnapped, isRowSnapped;
		
		public HPMouseListener(HardPoint hp) {
			this.hp = hp;
			
			canDrag = false;
			isLocked = false;
			isColumnSnapped = false;
			isRowSnapped = false;
		}

		public void mouseEntered(MouseEvent e) {
			hp.getLabel().setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}

		/**
		 * A press may have moved the crosshairs onto this hard point; on release they return to
		 * the guide, or are hidden when there is no guide.
		 */
		public void mouseReleased(MouseEvent e) {
			hp.getLabel().getParent().setComponentZOrder(hp.getLabel(), 0);
			if(doCrosshairs && guideHP == null) {
				hideCrosshairs();
			} else if(doCrosshairs && guideHP != null) {
				hideCrosshairs();
				moveCrosshairs(guideHP);
			}
			
			canDrag = false;
		}

		/**
		 * A right press builds a fresh popup each time, so item texts reflect the current guide,
		 * snap and lock state. Locked hard points offer only the guide and lock items.
		 */
		public void mousePressed(MouseEvent e) {
			hp.getLabel().getParent().setComponentZOrder(hp.getLabel(), 0);
			if(e.getButton() == MouseEvent.BUTTON1) {
				// Snapped hard points leave the crosshairs on the guide.
				if(doCrosshairs && !isColumnSnapped && !isRowSnapped) {
					moveCrosshairs(hp);
				}
				
				canDrag = true;
			} else if(e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu pop = new JPopupMenu();
				if(!isLocked) {
					pop.add(alignmentMenu());
					pop.add(placementMenu());
				} else {
					pop.add(setGuide());
					pop.add(lockHP());
				}
				pop.show(hp.getLabel(), e.getX(), e.getY());
			}
		}
		
		private JMenu alignmentMenu() {
			JMenu result = new JMenu("Alignment");
			
			result.add(setGuide());
			// Snap items appear only when some other hard point is the guide, which also
			// guarantees guidedHPs is non-null for them.
			if(guideHP != null && guideHP != hp) {
				result.add(columnSnap());
				result.add(rowSnap());
			}
			
			return result;
		}
		
		private JMenuItem setGuide() {
			String text;
			if (guideHP == hp) {
				text = "Unset Guide to Normal HP";
			} else {
				text = "Set as Column/Row Guide";
			}
			JMenuItem result = new JMenuItem(text);

			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (guideHP == hp) {
						guideHP = null;
						hideCrosshairs();
						
						unsetGuidedHPs();
					} else {
						// Choosing a new guide clears the old followers' snap flags and starts an
						// empty follower list; the old followers stay where they are.
						if (guideHP != null) {
							unsetGuidedHPs();
						}
						
						guideHP = hp;
						if (doCrosshairs) {
							hideCrosshairs();
							moveCrosshairs(guideHP);
						}
						
						guidedHPs = new LinkedList<HardPoint>();
					}
				}
			});
			return result;
		}
		
		private JMenuItem columnSnap() {
			String text;
			if (!isColumnSnapped) {
				text = "Snap to Guide's Column";
			} else {
				text = "Unsnap from Guide's Column";
			}
			JMenuItem result = new JMenuItem(text);

			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Snapping needs both hard points to return the same isVL value; with a
					// mismatch, the click does nothing. When switching from a row snap, hp is
					// already in the list, and the contains check stops a duplicate.
					if (hp.isVL() == guideHP.isVL() && !isColumnSnapped) {
						hp.getLabel().setLocation(guideHP.getLabel().getX(), hp.getLabel().getY());
						isColumnSnapped = true;
						isRowSnapped = false;

						if (!guidedHPs.contains(hp)) {
							guidedHPs.add(hp);
						}
					} else {
						if (isColumnSnapped) {
							isColumnSnapped = false;
							guidedHPs.remove(hp);
						}
					}
				}
			});
			return result;
		}

		private JMenuItem rowSnap() {
			String text;
			if (!isRowSnapped) {
				text = "Snap to Guide's Row";
			} else {
				text = "Unsnap from Guide's Row";
			}
			JMenuItem result = new JMenuItem(text);

			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// This mirrors columnSnap, but takes the guide's y and keeps its own x.
					if (hp.isVL() == guideHP.isVL() && !isRowSnapped) {
						hp.getLabel().setLocation(hp.getLabel().getX(), guideHP.getLabel().getY());
						isRowSnapped = true;
						isColumnSnapped = false;

						if (!guidedHPs.contains(hp)) {
							guidedHPs.add(hp);
						}
					} else {
						if (isRowSnapped) {
							isRowSnapped = false;
							guidedHPs.remove(hp);
						}
					}
				}
			});
			return result;
		}
		
		private JMenu placementMenu() {
			JMenu result = new JMenu("Placement");
			
			result.add(restoreHP());
			result.add(disableHP());
			
			result.add(lockHP());
			
			return result;
		}
		
		private JMenuItem restoreHP() {
			JMenuItem result = new JMenuItem("Restore to Current Layout");
			
			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Dropping the snap afterwards stops a later guide drag from pulling the label
					// off the restored position.
					hp.getLabel().setLocation(hp.getCustomPosition());
					
					unSnapHP();
				}
			});
			
			return result;
		}
		
		private JMenuItem disableHP() {
			JMenuItem result = new JMenuItem("Remove from Layout");
			
			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					hp.getLabel().setLocation(hp.getDefaultPosition());

					unSnapHP();
				}
			});
			
			return result;
		}
		
		/**
		 * guidedHPs is non-null whenever a flag is set, because snapping is only offered with a
		 * guide, and unsetting the guide clears both flags.
		 */
		private void unSnapHP() {
			if(isColumnSnapped || isRowSnapped) {
				isColumnSnapped = false;
				isRowSnapped = false;

				guidedHPs.remove(hp);
			}
		}
		
		private JMenuItem lockHP() {
			String text;
			if (isLocked) {
				text = "Unlock to move freely";
			} else {
				text = "Lock to Current Position";
			}
			JMenuItem result = new JMenuItem(text);

			result.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// A lock keeps the snap flags but stops both dragging and updateGuidedHPs from
					// moving the label.
					if (!isLocked) {
						isLocked = true;
						if (!lockedHPs.contains(hp)) {
							lockedHPs.add(hp);
						}
					} else {
						isLocked = false;
						lockedHPs.remove(hp);
					}
				}
			});
			return result;
		}
	}
	
	/**
	 * mouseMoved records where the cursor sits inside the label before a press. No mouseMoved
	 * events arrive during a drag, so that grab point stays fixed and is kept under the cursor.
	 */
	protected class HPMouseMotionListener implements MouseMotionListener {

		private HardPoint hp;
		
		private int xCoord, yCoord;
		
		public HPMouseMotionListener(HardPoint hp) {
			this.hp = hp;
			
			xCoord = 0;
			yCoord = 0;
		}

		public void mouseDragged(MouseEvent e) {
			HPMouseListener listener = (HPMouseListener) hp.getLabel().getMouseListeners()[0];
			if (listener.canDrag && !listener.isLocked) {
				// new position rounded down to the grid
				int x = numGridSize * ((hp.getLabel().getX() + (e.getX() - xCoord)) / numGridSize);
				int y = numGridSize * ((hp.getLabel().getY() + (e.getY() - yCoord)) / numGridSize);
				
				// The position is clamped to the field first, then a snapped axis is overwritten
				// with the guide's coordinate.
				hp.getLabel().setLocation(checkBounds(x, y, listener));
				if(doCrosshairs && !listener.isColumnSnapped && !listener.isRowSnapped) {
					moveCrosshairs(hp);
				}
				
				// Dragging the guide carries its followers along the snapped axis.
				if(guideHP == hp) {
					updateGuidedHPs();
				}
			}
		}

		private Point checkBounds(int x, int y, HPMouseListener listener) {
			return checkSnapBounds(checkDragBounds(x, y), listener);
		}
		
		private Point checkSnapBounds(Point locale, HPMouseListener listener) {
			Point result = locale;
			
			if (listener.isColumnSnapped) {
				result = new Point(guideHP.getLabel().getX(), locale.y);
			} else if (listener.isRowSnapped) {
				result = new Point(locale.x, guideHP.getLabel().getY());
			}
			
			return result;
		}
		
		private void updateGuidedHPs() {
			for (HardPoint guidedHP : guidedHPs) {
				HPMouseListener listener = (HPMouseListener) guidedHP.getLabel().getMouseListeners()[0];
				// Locked followers stay put even while snapped.
				if (!listener.isLocked) {
					if (listener.isColumnSnapped) {
						guidedHP.getLabel().setLocation(new Point(guideHP.getLabel().getX(), guidedHP.getLabel().getY()));
					}
					if (listener.isRowSnapped) {
						guidedHP.getLabel().setLocation(new Point(guidedHP.getLabel().getX(), guideHP.getLabel().getY()));
					}
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			xCoord = e.getX();
			yCoord = e.getY();
		}
	}
	
}

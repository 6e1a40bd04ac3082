/*
 * Shows download progress in a modeless Swing dialog, driven by the progress state inherited from
 * the monitor. The task, file and message setters store into inherited fields and rebuild an HTML
 * label, while updateOverride turns byte counts into kilobyte bar values and percent text. Both
 * push widget changes onto the event dispatch thread with invokeAndWait when called from another
 * thread. The cancel button pauses the monitor while asking for confirmation, then either cancels
 * and hides the dialog or resumes. setDone swaps in a close button and, while needClosedButton is
 * true, blocks until that button clears it, then hides the dialog.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.RelaxSyncProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress dialog showing what's going on during download process.
 */
public class DownloadProgressDialog extends RelaxSyncProgressMonitor
{
	private JDialog dialog;
	private JLabel label;
	private JProgressBar bar;
	private JButton btnCancel;
	private JButton btnClose;
	/**
	 * Volatile because setDone polls it on its own thread while the close button's listener clears
	 * it on the event dispatch thread.
	 */
	private volatile boolean needClosedButton;

	/**
	 * Main contructor
	 */
	public DownloadProgressDialog()
	{
		super();
		// Starts false, so setDone hides the dialog without waiting unless a caller sets it true
		// before completion.
		setNeedClosedButton(false);
		// A null owner gives an ownerless dialog, and being modeless it leaves other windows
		// usable while it shows.
		dialog = new JDialog((Dialog) null, "Mise-à-jour en cours...", Dialog.ModalityType.MODELESS);
		label = new JLabel();
		bar = new JProgressBar();
		bar.setStringPainted(true);
		btnCancel = new JButton("Annuler");
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Pausing first keeps the monitor from advancing while the confirmation prompt is
				// open.
				DownloadProgressDialog.this.setPaused(true);
				final int choice = JOptionPane.showOptionDialog(DownloadProgressDialog.this.dialog,
						"Êtes-vous certains de vouloir annuler le téléchargement de l'application?  Celle-ci est nécessaire à son bon fonctionnement.",
						"Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { "Oui", "Non" }, "Non");

				// Options are Oui then Non, so index 0 (YES_OPTION) is Oui; closing the prompt
				// returns CLOSED_OPTION, which falls to the else branch and resumes.
				if (choice == JOptionPane.YES_OPTION)
				{
					// The message is set before canceling so the label shows why the work stopped.
					DownloadProgressDialog.this.setMessage("L'utilisateur a annulé");
					DownloadProgressDialog.this.setCanceled();
				}
				else
				{
					DownloadProgressDialog.this.setPaused(false);
				}
			}
		});

		btnClose = new JButton("Terminer");
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Clearing the flag releases the polling loop in setDone.
				DownloadProgressDialog.this.needClosedButton = false;
			}

		});
		// Stays hidden until setDone moves it into the south slot.
		btnClose.setVisible(false);

		final JPanel panel = new JPanel();
		dialog.setContentPane(panel);
		final BorderLayout layout = new BorderLayout();
		layout.setVgap(2);
		dialog.setLayout(layout);
		panel.add(label, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		panel.add(btnCancel, BorderLayout.SOUTH);
		panel.add(btnClose, BorderLayout.EAST);
		dialog.setSize(500, 150);
		// The window's close box does nothing; the dialog goes away only through cancel or
		// completion.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Set the dialog title used by updater method.
	 */
	public void setDialogTitleUpdate()
	{
		this.dialog.setTitle("Mise-à-jour en cours...");
	}

	/**
	 * Set the dialog title used by install method.
	 */
	public void setDialogTitleInstall()
	{
		this.dialog.setTitle("Installation en cours...");
	}

	/**
	 * The JDialog accessor
	 * 
	 * @return the JDialog used
	 */
	public JDialog getDialog()
	{
		return this.dialog;
	}

	/**
	 * Update the displayed Label. (Actually, this uses html)
	 */
	private void updateLabel()
	{
		// Builds three lines (task, file, message), keeping a bare break for a null file or
		// message so the label keeps three lines.
		String text = "<html>";

		if (this.getCurrentTask() != null)
		{
			text += this.getCurrentTask();
		}

		if (this.getCurrentFile() != null)
		{
			text += "<br>" + this.getCurrentFile();
		}
		else
		{
			text += "<br>";
		}

		if (this.getMessage() != null)
		{
			// A non-null message is shown in red on the last line.
			text += "<br><font color='red'>" + this.getMessage() + "</font>";
		}
		else
		{
			text += "<br>";
		}
		text += "<html>";
		final String labelText = text;

		try
		{
			// On the event dispatch thread the text is set directly, since invokeAndWait throws
			// when called from that thread.
			if (SwingUtilities.isEventDispatchThread())
			{
				DownloadProgressDialog.this.label.setText(labelText);
			}
			else
			{
				// From any other thread the caller blocks until the event dispatch thread applies
				// the text.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						DownloadProgressDialog.this.label.setText(labelText);
					}

				});
			}
		}
		catch (final Exception e)
		{
			// Failures are only printed, leaving the previous label text in place.
			e.printStackTrace();
		}
	}

	/**
	 * Override the jobs update with UI stuffs.
	 */
	@Override
	public void updateOverride()
	{
		final int total;
		final int worked;
		final String barText;

		// Without a known total the bar is reset to empty with no text.
		if (this.getTotalBytes() != null)
		{
			int currentWorked = 0;
			if (this.getCurrentFileWorkedBytes() != null)
			{
				// Byte counts are divided by 1024 so they fit the bar's int range as kilobytes.
				currentWorked = (int) (this.getCurrentFileWorkedBytes() / 1024);
			}

			total = (int) (this.getTotalBytes() / 1024);
			// Worked is finished bytes plus the current file's partial bytes, e.g. total 2,048,000
			// bytes is 2000 KB, and worked 1,024,000 plus current 512,000 gives 1000 + 500 = 1500
			// KB, so 75%.
			worked = (int) ((this.getWorkedBytes() == null ? 0 : this.getWorkedBytes()) / 1024) + currentWorked;

			// A total under 1 KB rounds to 0 and is shown as 100% rather than dividing by zero.
			final int percent = total == 0 ? 100 : (worked * 100 / total);
			barText = percent + "%";
		}
		else
		{
			total = 0;
			worked = 0;
			barText = "";
		}

		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				DownloadProgressDialog.this.bar.setMinimum(0);
				DownloadProgressDialog.this.bar.setMaximum(total);
				DownloadProgressDialog.this.bar.setValue(worked);
				DownloadProgressDialog.this.bar.setString(barText);
				DownloadProgressDialog.this.btnCancel.setEnabled(this.isCancelable());  //We disable the Cancel button if process shouldn't be canceled
			}
			else
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						DownloadProgressDialog.this.bar.setMinimum(0);
						DownloadProgressDialog.this.bar.setMaximum(total);
						DownloadProgressDialog.this.bar.setValue(worked);
						DownloadProgressDialog.this.bar.setString(barText);
						DownloadProgressDialog.this.btnCancel.setEnabled(DownloadProgressDialog.this.isCancelable());
					}
				});
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set the work done.
	 * 
	 * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setDone()
	 */
	@Override
	public void setDone()
	{
		// The superclass marks the work done before the dialog changes its layout.
		super.setDone();
		try
		{
			// Replaces the cancel button and progress bar with the close button and a completion
			// notice.
			this.dialog.remove(this.btnCancel);
			this.btnCancel.setVisible(false);
			this.dialog.remove(this.bar);
			this.dialog.add(this.btnClose, BorderLayout.SOUTH);
			this.btnClose.setVisible(true);
			String text = "<html>Pour finaliser la mise-à-jour, fermez toutes les instances de l'application et réouvrez-la.";
			text += "<br/>Téléchargement terminé!</html>";
			this.label.setText(text);
			this.dialog.setSize(500, 100);
			this.dialog.toFront();
			// Made application-modal and always on top so the completion notice stays in front.
			this.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.dialog.setAlwaysOnTop(true);
			// Blocks the calling thread, checking once a second, until the close button clears the
			// flag; if the flag is already false it falls through at once.
			while (this.needClosedButton)
			{
				Thread.sleep(1000);
			}

			// Hides the dialog on the event dispatch thread and waits until that is done.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					DownloadProgressDialog.this.dialog.setVisible(false);
				}

			});
		}
		catch (final Exception e)
		{
			// Any failure, including an interrupted sleep, is logged as severe.
			LauncherLogger.getInstance().log(Level.SEVERE, e);
		}
	}
	
	/**
	 * Set as canceled
	 * 
	 * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setCanceled()
	 */
    @Override
    public void setCanceled() {
        super.setCanceled();
        // Reached from the confirmed cancel prompt, so the dialog disappears right after the
        // monitor records cancellation.
        this.getDialog().setVisible(false);
    }

    /**
     * Manage the setPause function
     * 
     * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setPaused(boolean)
     */
    @Override
    public void setPaused(final boolean flag) {
        super.setPaused(flag);
    }

    /*
     * Getter / Setter part
     */
	
	/**
	 * Automatic getter.
	 */
	public boolean isNeedClosedButton()
	{
		return this.needClosedButton;
	}

	/**
	 * Setter method
	 * 
	 * @param needClosedButton need the close button or not.
	 */
	public void setNeedClosedButton(final boolean needClosedButton)
	{
		this.needClosedButton = needClosedButton;
	}

	/**
	 * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setCurrentFile(java.lang.String)
	 */
	@Override
	public void setCurrentFile(final String currentFile)
	{
		// Writes the inherited field, then rebuilds the label so the change shows at once.
		this.currentFile = currentFile;
		this.updateLabel();
	}

	/**
	 * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setCurrentTask(java.lang.String)
	 */
	@Override
	public void setCurrentTask(final String currentTask)
	{
		// Same pattern as setCurrentFile: store the task, then refresh the label.
		this.currentTask = currentTask;
		this.updateLabel();
	}

	/**
	 * Update the message.
	 * 
	 * @see ca.ralvivio.launcher.util.RelaxSyncProgressMonitor#setMessage(java.lang.String)
	 */
	@Override
	public void setMessage(final String message)
	{
		// Storing then refreshing puts the message in red under the task and file.
		this.message = message;
		this.updateLabel();
	}
}

/*
 * Builds the node's configuration dialog as a two-row form: a playlist id text field and a
 * result-format combo box listing the settings' mappers. Loading copies stored settings into the
 * widgets. Saving copies widget values into a settings object, validates them, then writes them,
 * so an empty id stops the save. Each row is a label, an empty spacer label and a stretching
 * input.
 */
package com.bratavan.nodes.spotify.v1.operation.unfollowplaylist;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class UnfollowPlaylistNodeDialog extends NodeDialogPane {
	
	private final UnfollowPlaylistNodeSettings nodeSettings;
	private JTextField playlistId;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Creates a new dialog for the “Unfollow Playlist” node.
	 */
	UnfollowPlaylistNodeDialog() {
		// The dialog keeps its own settings object as a go-between: it is filled from the widgets
		// before each save and from stored settings on each load.
		nodeSettings = new UnfollowPlaylistNodeSettings();
		
		// The panel must be built here because it assigns the widget fields that loadSettingsFrom
		// and saveSettingsTo use.
		addTab("Options", createOptionsPanel());
	}
	
	/** Creates the panel with node options */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor, because earlier values carry over.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton playlistLabel = new LabelButton("Playlist Id:");
		panel.add(playlistLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, keeping the input in the third column.
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Weight 1 gives the input column all extra horizontal space.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.playlistId = new JTextField(30);
		panel.add(this.playlistId, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the same mapper instances that getResponseMapper returns, which lets
		// setSelectedItem in loadSettingsFrom find the stored choice.
		this.resultFormat = new JComboBox<>(UnfollowPlaylistNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;
		return panel;
	}
	
	/** Updates the UI */
	private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.playlistId(this.playlistId.getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty playlist id throws InvalidSettingsException
		// and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.playlistId.setText(nodeSettings.playlistId());
        // getResponseMapper throws when the stored identifier matches no mapper.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}

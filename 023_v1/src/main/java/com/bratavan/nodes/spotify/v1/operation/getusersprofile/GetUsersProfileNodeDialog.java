/*
 * Builds the configuration dialog: a single "Options" tab where the user types a user id and picks
 * a result format from the mappers offered by the settings class. The dialog keeps its own
 * settings object as a go-between. On load, stored values flow into that object and then into the
 * text field and combo box. On save, the widget values are copied back into it and validated
 * before anything is written.
 */
package com.bratavan.nodes.spotify.v1.operation.getusersprofile;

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

/**
 * Node dialog of the Get User's Profile Node.
 */
class GetUsersProfileNodeDialog extends NodeDialogPane {
	
    /**
     * Dialog-local settings holder, separate from the one the node model owns; the two only
     * exchange values through the settings store.
     */
    private final GetUsersProfileNodeSettings nodeSettings;
    
    private JTextField userId;
    
    private JComboBox<ResponseMapper> resultFormat;

    GetUsersProfileNodeDialog() {
    	nodeSettings = new GetUsersProfileNodeSettings();
    	Component options = createOptionsPanel();
    	super.addTab("Options", options);
    }
    	
    /**
     * Lays out two rows of three grid columns: a right-aligned label, an empty spacer label, and
     * an input that alone has weightx 1, so it takes all extra width.
     */
    private Component createOptionsPanel() {
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // User ID
        c.gridy = 0;
        // The single GridBagConstraints instance is reused for every cell, so each row must reset
        // gridx, weightx, fill and anchor or it inherits the previous cell's values.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton userIdLabel = new LabelButton("User Id:");
        optionsPanel.add(userIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.userId = new JTextField(30);
        optionsPanel.add(this.userId, c);
        
        
        // Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        optionsPanel.add(resultFormatLabel,c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled from the shared MAPPERS array, so its entries are the same
        // objects that getResponseMapper returns, which lets setSelectedItem in loadSettingsFrom
        // match by identity.
        this.resultFormat = new JComboBox<>(GetUsersProfileNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        optionsPanel.add(this.resultFormat, c);
        
	    c.gridy++;
	    
        return optionsPanel;
    }
	
    private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Widget values are written into the settings object before validation, so an empty user
		// id reaches validateSettings and the resulting exception stops the save.
		this.nodeSettings.userId(this.userId.getText());
		this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		// Loads into the settings object first, so the widgets are set from its parsed values and
		// defaults rather than from the raw store.
		this.nodeSettings.loadSettingsFrom(settings);
		this.userId.setText(this.nodeSettings.userId());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}
}

/*
 * Builds a one-tab dialog that edits an album id, an optional market with its enable check box,
 * and a result format, all held in a GetAnAlbumNodeSettings instance. loadSettingsFrom fills that
 * instance from the stored settings, copies its values into the widgets and then syncs the market
 * field's enabled state. saveSettingsTo copies the widget values back, validates them and writes
 * them out. Both methods use fields that createOptionsPanel assigns, so the constructor builds the
 * panel first.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbum;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * <code>NodeDialog</code> for the "GetAnAlbum" Node.
 * Get Spotify catalog information for a single album.
 *
 */
class GetAnAlbumNodeDialog extends NodeDialogPane {
	
	/** The NodeSettings instance used to store the current configuration. */
    private final GetAnAlbumNodeSettings nodeSettings = new GetAnAlbumNodeSettings();
    /** Text field for the album id. */
    private JTextField id;
    /** Text field for the optional market. */
    private JTextField market;
    /** Check box for enabling the market option. */
    private JCheckBox marketEnabled;
    /** Selection for result format. */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node. The dialog created here will show up when double clicking on the node in KNIME Analytics Platform.
     */
    GetAnAlbumNodeDialog() {
        // The panel is built here because the load and save methods use the widget fields it
        // assigns.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
		// The layout is a three-column grid: a right-aligned label, then a check box or an empty
		// placeholder, then an input that takes all extra width (weightx 1).
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// id
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so that the id field lines up with the market
		// field, which sits after the check box.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
	    id = new JTextField(30);
		panel.add(id, c);
		
		// market
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton marketLabel = new LabelButton("Market:");
		panel.add(marketLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		marketEnabled = new JCheckBox();
		marketEnabled.addActionListener((e) -> {
			updateComponents();
		});
		// Clicking the "Market:" label flips the check box. setSelected fires no action event, so
		// updateComponents has to be called here directly.
		marketLabel.addActionListener((e) -> {
			marketEnabled.setSelected(!marketEnabled.isSelected());
			updateComponents();
		});
		panel.add(marketEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
	    market = new JTextField(30);
		panel.add(market, c);
		
		// resultFormat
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
		// The combo shows the shared MAPPERS array in its order, so the table mapping comes first
		// and is selected by default. The renderer decides the text that is shown.
		resultFormat = new JComboBox<>(GetAnAlbumNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
	    c.gridy++;
	    
		return panel;
	}
    
	private void updateComponents() {
		// Disabling the market field does not clear its text, which is still saved. The model
		// reads market only when marketEnabled is true.
		market.setEnabled(marketEnabled.isSelected());
	}

    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	nodeSettings.id(id.getText());
    	nodeSettings.market(market.getText());
    	nodeSettings.marketEnabled(marketEnabled.isSelected());
    	// Only the mapper's identifier is stored. The model looks the mapper up again by that
    	// identifier.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	// An empty id throws InvalidSettingsException here, before anything is written to
    	// settings.
    	nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper returns an element of the same MAPPERS array the combo holds, so the
        // matching entry is selected. It throws if the stored identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The enabled state must be synced after load because setSelected above fires no listener.
        updateComponents();
    }

}

/*
 * Builds the Swing options tab for the album tracks request and moves values between its widgets
 * and a GetAnAlbumsTracksNodeSettings instance held by the dialog. Each grid row holds a label, an
 * enable checkbox for optional parameters (a blank label for required ones) and an input. The
 * market, limit and offset inputs are enabled only while their checkbox is ticked.
 * loadSettingsFrom fills the widgets from stored settings and then calls updateComponents so the
 * enabled states match the loaded flags; saveSettingsTo copies the widgets back, validates, and
 * writes. The settings object is reused across loads and saves, and each call overwrites every
 * field.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbumstracks;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetAnAlbumsTracks" Node.
 * 
 *
 */
class GetAnAlbumsTracksNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object that is filled from stored settings before the widgets are
	 * populated, and from the widgets before saving.
	 */
	private final GetAnAlbumsTracksNodeSettings nodeSettings;

	private JTextField id;

	private JTextField market;
	
	private JCheckBox marketEnabled;

	private JSpinner limit;
	
	private JCheckBox limitEnabled;

	private JSpinner offset;
	
	private JCheckBox offsetEnabled;

	
	/**
	 * Offers the entries of GetAnAlbumsTracksNodeSettings.MAPPERS in their array order; only the
	 * chosen mapper's identifier is stored.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new node dialog.
     */
    GetAnAlbumsTracksNodeDialog() {
        super();
        this.nodeSettings = new GetAnAlbumsTracksNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
    	final JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    	// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
    	// and anchor before adding its label; without the reset the label column would inherit the
    	// previous input's HORIZONTAL fill and weight of 1.
    	final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
    	c.gridy = 0;
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.LINE_END;

    	final LabelButton idLabel = new LabelButton("Id:");
    	panel.add(idLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.LINE_START;
		// Empty placeholder in the checkbox column, since Id is required and has no enable toggle;
		// it keeps the text field in the third column, aligned with the optional rows.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);
		c.gridy++;

    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.LINE_END;
		final LabelButton marketLabel = new LabelButton("Market:");
		panel.add(marketLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		this.marketEnabled = new JCheckBox();
		// A direct click has already flipped the checkbox, so only the enabled states need
		// refreshing.
		marketEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox of the optional parameter
		marketLabel.addActionListener( e -> {
			// setSelected fires no action event, so updateComponents is called explicitly after
			// flipping the box.
			marketEnabled.setSelected(! marketEnabled.isSelected());
			updateComponents();
		});
		panel.add(marketEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		market = new JTextField(30);
		panel.add(market, c);
		c.gridy++;

    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.LINE_END;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		this.limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox of the optional parameter
		limitLabel.addActionListener( e -> {
			limitEnabled.setSelected(! limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
    	// Starts at 20 and is bounded to 1..50 in steps of 1, using the limits defined in the
    	// settings class.
    	limit = new JSpinner(new SpinnerNumberModel(GetAnAlbumsTracksNodeSettings.LIMIT_DEFAULT_VALUE, GetAnAlbumsTracksNodeSettings.LIMIT_MINIMUM_VALUE, GetAnAlbumsTracksNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;

    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.LINE_END;
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		this.offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox of the optional parameter
		offsetLabel.addActionListener( e -> {
			offsetEnabled.setSelected(! offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
    	// Offset minimum and maximum are null, which SpinnerNumberModel treats as unbounded, so
    	// only the start value of 0 applies.
    	offset = new JSpinner(new SpinnerNumberModel(GetAnAlbumsTracksNodeSettings.OFFSET_DEFAULT_VALUE, GetAnAlbumsTracksNodeSettings.OFFSET_MINIMUM_VALUE, GetAnAlbumsTracksNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;

    	
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.LINE_END;
		
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are drawn by ResponseMapper.ListCellRenderer instead of the default toString
		// rendering.
		resultFormat = new JComboBox<>(GetAnAlbumsTracksNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}
    
    /**
     * Disabled inputs keep their text or value, and saveSettingsTo still stores that value next to
     * the false flag.
     */
    private void updateComponents(){
    	market.setEnabled(this.marketEnabled.isSelected());
    	limit.setEnabled(this.limitEnabled.isSelected());
    	offset.setEnabled(this.offsetEnabled.isSelected());
    }

	/**
	 * Copies every widget into nodeSettings, then validates before writing, so an empty Id aborts
	 * the save with InvalidSettingsException before anything reaches settings.
	 */
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.id(id.getText());

		nodeSettings.market(market.getText());

		nodeSettings.marketEnabled(marketEnabled.isSelected());

		// The spinner model holds Integer values, so the cast unboxes into the int setter.
		nodeSettings.limit((Integer) limit.getValue());

		nodeSettings.limitEnabled(limitEnabled.isSelected());

		nodeSettings.offset((Integer) offset.getValue());

		nodeSettings.offsetEnabled(offsetEnabled.isSelected());

		// Stores the mapper's identifier rather than the mapper; getResponseMapper looks it up
		// again in MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);

	}

    /**
     * Loads into nodeSettings first so that missing keys fall back to its defaults, then pushes
     * each value into its widget.
     */
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		id.setText(nodeSettings.id());

		market.setText(nodeSettings.market());

		marketEnabled.setSelected(nodeSettings.marketEnabled());

		limit.setValue(nodeSettings.limit());

		limitEnabled.setSelected(nodeSettings.limitEnabled());

		offset.setValue(nodeSettings.offset());

		offsetEnabled.setSelected(nodeSettings.offsetEnabled());

		// getResponseMapper returns an element of MAPPERS, the same instance the combo box holds,
		// so setSelectedItem can match it; it throws NoSuchElementException when no mapper has the
		// stored identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Must run after the checkboxes are set, because setSelected fires no action listener that
		// would update the inputs.
		updateComponents();

    }
}

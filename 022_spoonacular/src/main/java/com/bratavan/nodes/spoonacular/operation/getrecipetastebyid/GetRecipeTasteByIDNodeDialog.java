/*
 * Builds the Swing options tab for the taste-by-ID request and moves values between its widgets
 * and a private settings object. Loading reads the stored settings into that object, copies each
 * value into a widget and then syncs which widgets are enabled. Saving copies the widget values
 * back, validates them and writes them out. The normalize value checkbox is editable only while
 * its enabling checkbox is ticked, and updateComponents restores that state after every toggle and
 * every load.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipetastebyid;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Get Recipe Taste by ID" node.
 * Returns a breakdown of the taste per serving.
 *
 */
class GetRecipeTasteByIDNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the settings: every save and load passes through it instead of moving values
	 * directly between the widgets and the settings store.
	 */
	private final GetRecipeTasteByIDNodeSettings nodeSettings;
	
	// Dialog components
	private JSpinner id;
	private JCheckBox normalize;
	/**
	 * When ticked, the normalize query parameter is sent at all; the separate normalize box then
	 * holds its true or false value.
	 */
	private JCheckBox normalizeEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
    GetRecipeTasteByIDNodeDialog() {
        super();
        nodeSettings=  new GetRecipeTasteByIDNodeSettings();
		 addTab("Options", createOptionsPanel());
    }
    
    /**
     * Lays out three rows on a three-column grid. Each row has a label button, then an enabling
     * checkbox or an empty label as a placeholder, then the value widget. Only the value widget
     * gets horizontal weight, so it takes all spare width.
     */
    private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2); // top, left, bottom, right
		c.gridy = 0;
		c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
		// The null minimum and maximum from the settings leave the spinner unbounded; it steps by
		// 1.
		id = new JSpinner(new SpinnerNumberModel(GetRecipeTasteByIDNodeSettings.ID_DEFAULT_VALUE, GetRecipeTasteByIDNodeSettings.ID_MINIMUM_VALUE, GetRecipeTasteByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton normalizeLabel = new LabelButton("Normalize:");
        panel.add(normalizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        normalizeEnabled = new JCheckBox();
        normalizeEnabled.addActionListener(event -> updateComponents());
        // Clicking the label toggles the checkbox in code, and setSelected fires no action event,
        // so updateComponents has to be called here explicitly.
        normalizeLabel.addActionListener(event -> { normalizeEnabled.setSelected(!normalizeEnabled.isSelected()); updateComponents(); });
        panel.add(normalizeEnabled, c);
        c.gridx++;
		c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
		normalize = new JCheckBox("true");
		panel.add(normalize, c);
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
        // The combo box lists the shared MAPPERS array, so the dialog offers exactly the formats
        // that getResponseMapper can resolve.
        resultFormat = new JComboBox<>(GetRecipeTasteByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
		c.gridy++;

        return panel;
    }
    
    /**
     * Greys out the normalize value while the parameter is disabled; the value is kept and is
     * still saved.
     */
    private void updateComponents() {
    	normalize.setEnabled(normalizeEnabled.isSelected());
    }

    @Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner model holds Integer values, which is what makes this cast hold.
		nodeSettings.id(((Integer)id.getValue()).intValue());
		nodeSettings.normalize(normalize.isSelected());
		nodeSettings.normalizeEnabled(normalizeEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before anything is written, so an empty format aborts the save with
		// InvalidSettingsException instead of being stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		id.setValue(nodeSettings.id());
		normalize.setSelected(nodeSettings.normalize());
		normalizeEnabled.setSelected(nodeSettings.normalizeEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed after loading because setSelected above triggers no listener; without this call
		// the enabled state would not match the loaded checkbox.
		updateComponents();
	}
}

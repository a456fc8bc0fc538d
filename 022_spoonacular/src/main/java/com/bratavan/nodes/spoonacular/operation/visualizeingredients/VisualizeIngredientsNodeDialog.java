/*
 * Builds the node's single "Options" tab and moves values between its widgets and a
 * VisualizeIngredientsNodeSettings instance. Content type, language and accept each get a row with
 * a clickable label, an enable checkbox and a combo box filled from the settings class's value
 * arrays. Body and result format get rows with no checkbox and stay editable. Ticking a checkbox
 * or clicking its label runs updateComponents, which enables each combo only while its checkbox is
 * ticked. Loading copies stored values into the widgets and then re-syncs enabled state; saving
 * copies widget state back, validates it and writes it.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeingredients;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "VisualizeIngredients" Node.
 * Visualize Ingredients
 */
class VisualizeIngredientsNodeDialog extends NodeDialogPane {

	/**
	 * Go-between for load and save: its fields are overwritten from the stored settings or from
	 * the widgets on every call, so it holds no state of its own between calls.
	 */
	private final VisualizeIngredientsNodeSettings nodeSettings;

        private JComboBox<String> contentType;
    private JCheckBox contentTypeEnabled;
    private JComboBox<String> language;
    private JCheckBox languageEnabled;
    private JComboBox<String> accept;
    private JCheckBox acceptEnabled;
    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;


	/**
	 * New pane for configuring the VisualizeIngredients node.
	 */
	VisualizeIngredientsNodeDialog() {
		// The settings object must exist before the tab is built, because loadSettingsFrom later
		// relies on both.
		this.nodeSettings = new VisualizeIngredientsNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
	    final JPanel panel = new JPanel(new GridBagLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
	    // and anchor; any field left unset carries over from the previous cell.
	    final GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);

	    // Each row has three columns: the label right-aligned in column 0, the checkbox in column
	    // 1, and the editor in column 2, which takes all extra width (weightx 1.0).
	    c.gridy = 0;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton contentTypeLabel = new LabelButton("Content Type:");
	    panel.add(contentTypeLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    contentTypeEnabled = new JCheckBox();
	    contentTypeEnabled.addActionListener(e -> updateComponents());
	    // JCheckBox.setSelected fires no ActionEvent, so flipping the box from the label does not
	    // reach the checkbox's own listener; updateComponents has to be called here explicitly.
	    contentTypeLabel.addActionListener(e -> {
	        contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
	        updateComponents();
	    });
	    panel.add(contentTypeEnabled, c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    contentType = new JComboBox<>(VisualizeIngredientsNodeSettings.CONTENT_TYPE_VALUES);
	    panel.add(contentType, c);

	    c.gridy++;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton languageLabel = new LabelButton("Language:");
	    panel.add(languageLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    languageEnabled = new JCheckBox();
	    languageEnabled.addActionListener(e -> updateComponents());
	    languageLabel.addActionListener(e -> {
	        languageEnabled.setSelected(!languageEnabled.isSelected());
	        updateComponents();
	    });
	    panel.add(languageEnabled, c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    language = new JComboBox<>(VisualizeIngredientsNodeSettings.LANGUAGE_VALUES);
	    panel.add(language, c);

	    c.gridy++;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton acceptLabel = new LabelButton("Accept:");
	    panel.add(acceptLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    acceptEnabled = new JCheckBox();
	    acceptEnabled.addActionListener(e -> updateComponents());
	    acceptLabel.addActionListener(e -> {
	        acceptEnabled.setSelected(!acceptEnabled.isSelected());
	        updateComponents();
	    });
	    panel.add(acceptEnabled, c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    accept = new JComboBox<>(VisualizeIngredientsNodeSettings.ACCEPT_VALUES);
	    panel.add(accept, c);

	    c.gridy++;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton bodyLabel = new LabelButton("Body:");
	    panel.add(bodyLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    // empty space where the “enabled” checkbox would be in other editors
	    panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
	    // The 30 sets only the preferred column count; HORIZONTAL fill still stretches the field
	    // to the column width.
	    body = new JTextField(30);
	    panel.add(body, c);

	    c.gridy++;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    panel.add(new LabelButton("Result Format:"), c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    // empty space where the “enabled” checkbox would be in other editors
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    resultFormat = new JComboBox<>(VisualizeIngredientsNodeSettings.MAPPERS);
	    // Items are ResponseMapper objects rather than strings, so display is left to
	    // ResponseMapper's own renderer.
	    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
	    panel.add(resultFormat, c);

	    c.gridy++;

	    return panel;
	}

	/**
	 * Only the three combo boxes that have checkboxes are toggled; the body field and the result
	 * format combo are never disabled.
	 */
	private void updateComponents() {
	    contentType.setEnabled(contentTypeEnabled.isSelected());
	    language.setEnabled(languageEnabled.isSelected());
	    accept.setEnabled(acceptEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
	    // The combos are not editable, so each selected item is one of the settings arrays'
	    // strings and the casts hold.
	    nodeSettings.contentType((String) contentType.getSelectedItem());
	    nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
	    nodeSettings.language((String) language.getSelectedItem());
	    nodeSettings.languageEnabled(languageEnabled.isSelected());
	    nodeSettings.accept((String) accept.getSelectedItem());
	    nodeSettings.acceptEnabled(acceptEnabled.isSelected());
	    nodeSettings.body(body.getText());
	    // Only the mapper's identifier string is stored; getResponseMapper turns it back into a
	    // mapper object on load and in the model.
	    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

	    // Throwing here stops the save, so the dialog cannot store an empty result format.
	    nodeSettings.validateSettings();

	    nodeSettings.saveSettingsTo(settings);
	}

    @Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
	    // Keys missing from the stored settings fall back to the defaults in the settings class.
	    nodeSettings.loadSettingsFrom(settings);

	    // For a non-editable JComboBox, setSelectedItem ignores a value that is not in its list,
	    // so an unknown stored value leaves the previous selection in place.
	    contentType.setSelectedItem(nodeSettings.contentType());
	    contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
	    language.setSelectedItem(nodeSettings.language());
	    languageEnabled.setSelected(nodeSettings.languageEnabled());
	    accept.setSelectedItem(nodeSettings.accept());
	    acceptEnabled.setSelected(nodeSettings.acceptEnabled());
	    body.setText(nodeSettings.body());
	    // The stored identifier is resolved by searching MAPPERS; if no mapper matches,
	    // NoSuchElementException propagates from here.
	    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

	    // Needed because setSelected on the checkboxes fires no listeners, so the combos' enabled
	    // state would otherwise stay as it was.
	    updateComponents();
	}

}

/*
 * Builds the configuration dialog for deleting a glossary dictionary: a single Options tab with
 * one row each for a glossary ID text field and combo boxes for source language, target language
 * and result format. loadSettingsFrom fills the widgets from stored settings through a
 * DeleteDictionaryNodeSettings instance, and saveSettingsTo copies the widget values back,
 * validates them and writes them out. The combo boxes list the same arrays the settings class
 * draws its defaults from, so loaded values can be matched to items.
 */
package com.bratavan.nodes.deepl.v2.operation.deletedictionary;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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
 * <code>NodeDialog</code> for the "Deletes a dictionary in the specified
 * glossary." Node.
 *
 */
class DeleteDictionaryNodeDialog extends NodeDialogPane {

	/**
	 * Buffer between the widgets and the stored settings; every load and save passes through it
	 * rather than writing the widgets' values directly.
	 */
	private final DeleteDictionaryNodeSettings nodeSettings = new DeleteDictionaryNodeSettings();
	
	private JTextField glossaryId;
	
	private JComboBox<String> sourceLang;
	
	private JComboBox<String> targetLang;
	
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here
     * will show up when double clicking on a node in KNIME Analytics Platform.
     */
    DeleteDictionaryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
	/**
	 * Lays out four rows in a three-column grid: a right-aligned label, an empty JLabel as a
	 * spacer column, and the input, which alone takes extra width through weightx 1 and horizontal
	 * fill. One GridBagConstraints object is reused for every add, which works because
	 * GridBagLayout copies it, so each row must reset gridx, weightx, fill and anchor before
	 * adding its label.
	 */
	private Component createOptionsPanel() {
	    JPanel panel = new JPanel(new GridBagLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);
	    c.gridy = 0;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;

		LabelButton glossaryLabel = new LabelButton("Glossary ID:");
		panel.add(glossaryLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
		this.glossaryId = new JTextField(30);
		panel.add(this.glossaryId, c);
	    c.gridy++;
	    

	    
	    // Reset to the label settings; without this the previous row's horizontal fill and weight
	    // would stretch this label.
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;

		LabelButton sourceLabel = new LabelButton("Source Language:");
		panel.add(sourceLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
		this.sourceLang = new JComboBox<String>(DeleteDictionaryNodeSettings.SOURCE_LANG_VALUES);
		panel.add(this.sourceLang, c);
	    c.gridy++;
	    

	    
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;

		LabelButton targetLabel = new LabelButton("Target Language:");
		panel.add(targetLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
		this.targetLang = new JComboBox<String>(DeleteDictionaryNodeSettings.TARGET_LANG_VALUES);
		panel.add(this.targetLang, c);
	    c.gridy++;
	    
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;

		LabelButton resultLabel = new LabelButton("Result Format:");
		panel.add(resultLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    // The renderer decides how each mapper is shown, while the item itself stays the
	    // ResponseMapper object so its identifier can be read on save.
	    this.resultFormat = new JComboBox<ResponseMapper>(DeleteDictionaryNodeSettings.MAPPERS);
	    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
	    c.gridy++;
	    
	    return panel;
	}
	
	private void updateComponents() {
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Widget values are copied into the settings before validation, so an empty Glossary ID
		// makes validateSettings throw and the dialog refuses to save.
		nodeSettings.glossaryId(glossaryId.getText());
		nodeSettings.sourceLang((String)sourceLang.getSelectedItem());
		nodeSettings.targetLang((String)targetLang.getSelectedItem());
		// Only the mapper's identifier is stored; getResponseMapper turns it back into the object
		// by matching it against MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
     * {@inheritDoc}
     */
    @Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		glossaryId.setText(nodeSettings.glossaryId());
		// setSelectedItem on a non-editable combo box ignores a value that is not in its list, so
		// a stored language outside the value arrays leaves the earlier selection in place.
		sourceLang.setSelectedItem(nodeSettings.sourceLang());
		targetLang.setSelectedItem(nodeSettings.targetLang());
		// The stored identifier is resolved to a mapper object so it equals an item of the combo
		// box; getResponseMapper throws if no mapper has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}

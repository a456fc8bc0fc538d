/*
 * Builds the Swing options tab for the glossary-patch node and moves values between its widgets
 * and a PatchMultilingualGlossaryNodeSettings instance. The tab is a grid of four rows. Each row
 * has a label in column 0, a checkbox or an empty placeholder in column 1, and the input in column
 * 2. Name and Dictionaries are optional: their checkbox, or a click on their label, switches
 * whether the input is editable, via updateComponents. On load the settings object is filled from
 * the stored settings and then copied into the widgets; on save the widgets are copied back,
 * validated and written.
 */
package com.bratavan.nodes.deepl.v2.operation.patchmultilingualglossary;

import com.bratavan.nodes.deepl.v2.ArrayInput;
import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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
 * <code>NodeDialog</code> for the "PatchMultilingualGlossary" Node.
 * Edit multilingual glossary information
 *
 */
class PatchMultilingualGlossaryNodeDialog extends NodeDialogPane {

	/**
	 * Working copy shared by load and save; it carries values between the widgets and the stored
	 * node settings, and validation runs on it before anything is written.
	 */
	private final PatchMultilingualGlossaryNodeSettings nodeSettings =
			new PatchMultilingualGlossaryNodeSettings();

	private JTextField glossaryId;

	private JTextField name;
	private JCheckBox nameEnabled;

	private ArrayInput dictionaries;
	private JCheckBox dictionariesEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	PatchMultilingualGlossaryNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// All rows share one constraints object, so each block resets gridx, weightx, fill and
		// anchor before placing its cells and advances gridy at the end.
		c.gridy = 0;

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton glossaryIdLabel = new LabelButton("Glossary ID:");
			panel.add(glossaryIdLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			// The empty placeholder fills column 1 so the Glossary ID field lands in column 2 and
			// lines up with the rows that have a checkbox.
			panel.add(new JLabel(""), c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			glossaryId = new JTextField(30);
			panel.add(glossaryId, c);
			c.gridy++;

		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton nameLabel = new LabelButton("Name:");
			panel.add(nameLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;

			nameEnabled = new JCheckBox();
			nameEnabled.addActionListener(e -> updateComponents());
			// The label click flips the checkbox by hand, and setSelected does not fire the
			// checkbox's own action listener, so updateComponents has to be called here as well.
			nameLabel.addActionListener(e -> {
				nameEnabled.setSelected(!nameEnabled.isSelected());
				updateComponents();
			});
			panel.add(nameEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			name = new JTextField(30);
			panel.add(name, c);
			c.gridy++;

		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton dictionariesLabel = new LabelButton("Dictionaries:");
			panel.add(dictionariesLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;

			dictionariesEnabled = new JCheckBox();
			dictionariesEnabled.addActionListener(e -> updateComponents());
			dictionariesLabel.addActionListener(e -> {
				dictionariesEnabled.setSelected(!dictionariesEnabled.isSelected());
				updateComponents();
			});
			panel.add(dictionariesEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			dictionaries = new ArrayInput();
			panel.add(dictionaries, c);
			c.gridy++;

		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton resultFormatLabel = new LabelButton("Result Format:");
			panel.add(resultFormatLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The items are the same MAPPERS instances that getResponseMapper returns, which lets
			// setSelectedItem on load find a match.
			resultFormat = new JComboBox<>(PatchMultilingualGlossaryNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			c.gridy++;

		}



		return panel;
	}

	/**
	 * Only the enabled state changes; a disabled input keeps its value, which is still saved along
	 * with its flag, and the model uses the flag to decide whether to send it.
	 */
	private void updateComponents() {
		name.setEnabled(nameEnabled.isSelected());
    	dictionaries.setEnabled(dictionariesEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.glossaryId(glossaryId.getText());
		nodeSettings.name(name.getText());
		nodeSettings.nameEnabled(nameEnabled.isSelected());
		nodeSettings.dictionaries(dictionaries.getValues());
    	nodeSettings.dictionariesEnabled(dictionariesEnabled.isSelected());
		// The cast relies on the combo box holding only ResponseMapper items.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an empty Glossary ID or result format throws
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		glossaryId.setText(nodeSettings.glossaryId());
		name.setText(nodeSettings.name());
		nameEnabled.setSelected(nodeSettings.nameEnabled());
		dictionaries.setValues(nodeSettings.dictionaries());
    	dictionariesEnabled.setSelected(nodeSettings.dictionariesEnabled());
		// Resolves the stored identifier back to a mapper; an identifier that matches none of
		// MAPPERS makes getResponseMapper throw.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Called last so the editable state of the optional inputs follows the flags just loaded
		// rather than the previous ones.
		updateComponents();
	}

}

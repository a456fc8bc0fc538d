/*
 * A KNIME dialog for the glossary-creation node, with an Options tab that has one row each for
 * name, source language, target language, entries, entries format and result format. Loading
 * copies a staging CreateGlossaryNodeSettings object into the editors. Saving copies the editors
 * back, validates, and writes the settings. The result-format box holds ResponseMapper objects but
 * stores only the chosen mapper's identifier.
 */
package com.bratavan.nodes.deepl.v2.operation.createglossary;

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

class CreateGlossaryNodeDialog extends NodeDialogPane {

	/**
	 * A staging copy shared by load and save. The dialog reads the widgets into it before
	 * validation and writing.
	 */
	private final CreateGlossaryNodeSettings nodeSettings = new CreateGlossaryNodeSettings();

	private JTextField name;

	private JComboBox<String> sourceLang;

	private JComboBox<String> targetLang;

	private JTextField entries;

	private JComboBox<String> entriesFormat;

	/**
	 * This box holds mapper objects rather than strings, so a custom renderer supplies the text
	 * shown for each item.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	CreateGlossaryNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// field 'name'
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton nameLabel = new LabelButton("Name:");
		panel.add(nameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1 in every row, so all editors line up in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		name = new JTextField(30);
		panel.add(name, c);

		// field 'source_lang'
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton sourceLangLabel = new LabelButton("Source Language:");
		panel.add(sourceLangLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices come from constant arrays on the settings class, so the dialog and the
		// settings share one list of allowed values.
		sourceLang = new JComboBox<>(CreateGlossaryNodeSettings.SOURCE_LANG_VALUES);
		panel.add(sourceLang, c);

		// field 'target_lang'
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton targetLangLabel = new LabelButton("Target Language:");
		panel.add(targetLangLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		targetLang = new JComboBox<>(CreateGlossaryNodeSettings.TARGET_LANG_VALUES);
		panel.add(targetLang, c);

		// field 'entries'
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entriesLabel = new LabelButton("Entries:");
		panel.add(entriesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entries = new JTextField(30);
		panel.add(entries, c);

		// field 'entries_format'
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entriesFormatLabel = new LabelButton("Entries Format:");
		panel.add(entriesFormatLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entriesFormat = new JComboBox<>(CreateGlossaryNodeSettings.ENTRIES_FORMAT_VALUES);
		panel.add(entriesFormat, c);
		
		// Result format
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
		resultFormat = new JComboBox<>(CreateGlossaryNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.name(name.getText());
		// The combo boxes hold String items, so the casts match the array types passed in when
		// they were built.
		nodeSettings.sourceLang((String) sourceLang.getSelectedItem());
		nodeSettings.targetLang((String) targetLang.getSelectedItem());
		nodeSettings.entries(entries.getText());
		nodeSettings.entriesFormat((String) entriesFormat.getSelectedItem());
		// Only the mapper's identifier is saved. On load, the settings turn it back into a mapper
		// object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so invalid values throw and nothing reaches the output
		// settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		name.setText(nodeSettings.name());
		// On a non-editable JComboBox, a value missing from the list leaves the current selection
		// unchanged.
		sourceLang.setSelectedItem(nodeSettings.sourceLang());
		targetLang.setSelectedItem(nodeSettings.targetLang());
		entries.setText(nodeSettings.entries());
		entriesFormat.setSelectedItem(nodeSettings.entriesFormat());
		// JComboBox matches the given object against its items with equals, so the mapper returned
		// here must equal one of the MAPPERS entries to be selected.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}

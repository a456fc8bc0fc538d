/*
 * Builds a single Options tab in a three-column GridBagLayout. Each row holds a clickable label,
 * then an enable checkbox or an empty placeholder, then an editor. Loading copies the stored
 * values through a PageCountNodeSettings into the widgets and then syncs which editors are
 * enabled. Saving copies the widgets back, validates them and writes them. The checkboxes only
 * grey out editors; their state is saved so the node model can decide which form fields to send.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagecount;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class PageCountNodeDialog extends NodeDialogPane {

	/**
	 * The dialog owns this instance, which is separate from the node model's, so values reach the
	 * model only through the saved settings.
	 */
	private final PageCountNodeSettings nodeSettings = new PageCountNodeSettings();

	private FilePicker fileInput;

	private JComboBox<String> comparator;

	private JCheckBox comparatorEnabled;

	private JTextField pageCount;

	private JCheckBox pageCountEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	PageCountNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// All components
		final var c = new GridBagConstraints();
		// One constraints object is reused for every add. GridBagLayout copies it on each add, but
		// a field set for an earlier row carries over unless it is reset. That is why each row
		// sets gridx, weightx, fill and anchor again.
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		// fileInput
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so this row's editor lines up in the third
		// column with the rows that have a checkbox.
		panel.add(new JLabel(""), c); // Placeholder for alignment
		c.gridx++;
		// Only the editor column takes extra horizontal space when the dialog widens.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);

		// comparator
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var comparatorLabel = new LabelButton("Comparator:");
		panel.add(comparatorLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		comparatorEnabled = new JCheckBox();
		comparatorEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox. setSelected fires no action event, so
		// updateComponents must be called here by hand.
		comparatorLabel.addActionListener(e -> {
			comparatorEnabled.setSelected(!comparatorEnabled.isSelected());
			updateComponents();
		});
		panel.add(comparatorEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices come from COMPARATOR_VALUES, so a selection is always one of those three
		// strings.
		comparator = new JComboBox<String>(PageCountNodeSettings.COMPARATOR_VALUES);
		panel.add(comparator, c);

		// pageCount
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var pageCountLabel = new LabelButton("Page Count:");
		panel.add(pageCountLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageCountEnabled = new JCheckBox();
		pageCountEnabled.addActionListener(e -> updateComponents());
		pageCountLabel.addActionListener(e -> {
			pageCountEnabled.setSelected(!pageCountEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageCountEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The page count is free text, and nothing here checks that it is a number.
		pageCount = new JTextField(30);
		panel.add(pageCount, c);

		// Result format
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(PageCountNodeSettings.MAPPERS);
		// The combo holds the mapper objects themselves, and the renderer decides the text shown
		// for each.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Disabling only greys out an editor; its value is kept and still saved.
	 */
	private void updateComponents() {
		comparator.setEnabled(comparatorEnabled.isSelected());
		pageCount.setEnabled(pageCountEnabled.isSelected());
	}

	/**
	 * Validation runs before writing, so if it throws, nothing is written to the settings object
	 * passed in.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.comparator((String)comparator.getSelectedItem());
		nodeSettings.comparatorEnabled(comparatorEnabled.isSelected());
		// Empty text is stored as an empty string, which validateSettings accepts.
		nodeSettings.pageCount(pageCount.getText());
		nodeSettings.pageCountEnabled(pageCountEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		fileInput.setFile(nodeSettings.fileInput());
		// A non-editable JComboBox ignores a value that is not in its list, so an unknown stored
		// comparator leaves the previous selection in place.
		comparator.setSelectedItem(nodeSettings.comparator());
		comparatorEnabled.setSelected(nodeSettings.comparatorEnabled());
		pageCount.setText(nodeSettings.pageCount());
		pageCountEnabled.setSelected(nodeSettings.pageCountEnabled());
		// getResponseMapper throws NoSuchElementException when the stored format matches no
		// mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// setSelected above fires no action events, so the editors' enabled state is synced here
		// explicitly.
		updateComponents();
	}

}

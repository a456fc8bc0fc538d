/*
 * Builds a KNIME node dialog with one Options tab that holds an id text field and a result-format
 * combo box filled from GetUserNodeSettings.MAPPERS. Loading copies the stored settings into a
 * private GetUserNodeSettings object and then onto the widgets. Saving goes the other way: widget
 * values go into that object, which is validated and then written out.
 */
package com.bratavan.nodes.hackernews.v0.operation.getuser;

import com.bratavan.nodes.hackernews.v0.LabelButton;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;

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

class GetUserNodeDialog extends NodeDialogPane {

	/**
	 * Kept for the dialog's lifetime as the go-between for loading and saving; each save refills
	 * it from the widgets, so what it held before never leaks into the output.
	 */
	private final GetUserNodeSettings nodeSettings = new GetUserNodeSettings();

	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;

	GetUserNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle grid column, so its insets put a small gap between the
		// caption and the input field.
		panel.add(new JLabel(""), c); // horizontal spacer

		c.gridx++;
		// Only the third column gets weight, so any extra panel width stretches the input rather
		// than the caption.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // horizontal spacer

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetUserNodeSettings.MAPPERS);
		// The ResponseMapper renderer controls how each mapper appears in the list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		// The cast expects a ResponseMapper to be selected; only the mapper's identifier is
		// stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an invalid id or format throws
		// InvalidSettingsException and nothing reaches the settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		id.setText(nodeSettings.id());
		// A non-editable JComboBox changes its selection only if the mapper equals one of its
		// entries.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}

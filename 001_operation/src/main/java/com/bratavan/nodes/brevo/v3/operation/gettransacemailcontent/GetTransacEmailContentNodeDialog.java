/*
 * Swing dialog with one Options tab holding a text field for the uuid and a combo box of response
 * mappers. On load, stored settings go into a private settings object, and from there into the
 * fields. On save, the fields are copied back into that object, validated, and then written. All
 * the persistence rules stay in the settings class.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailcontent;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

class GetTransacEmailContentNodeDialog extends NodeDialogPane {

	/**
	 * This acts as a buffer between the Swing fields and NodeSettings. The dialog holds no other
	 * state.
	 */
	private final GetTransacEmailContentNodeSettings nodeSettings = new GetTransacEmailContentNodeSettings();


	private JTextField uuid;
	private JComboBox<ResponseMapper> resultFormat;

	GetTransacEmailContentNodeDialog() {
		final Component parentPanel = createOptionsPanel();
		addTab("Options", parentPanel);
	}

	/**
	 * Each row has three columns: a right-aligned label, an empty spacer label, and the input.
	 * Only the input column has weightx 1, so it takes all extra width.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2); // 2px border around components
		c.gridy = 0;
		c.gridx = 0;

		final LabelButton uuidLabel = new LabelButton("Uuid:");
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(uuidLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.uuid = new JTextField(30);
		panel.add(uuid, c);
		// Moves to the next row and back to column 0 before the next label is added.
		c.gridy++;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box items are the same MAPPERS instances that getResponseMapper returns. That
		// is why setSelectedItem in loadSettingsFrom finds a match.
		this.resultFormat = new JComboBox<>(GetTransacEmailContentNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;
		c.gridx = 0;

		return panel;
	}

	/**
	 * Currently empty. It is called last in loadSettingsFrom so that any future dependent
	 * components can react to loaded values.
	 */
	private void updateComponents() {
	}

	/**
	 * Validation runs before writing, so an empty uuid throws InvalidSettingsException and nothing
	 * is written to settings.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		this.nodeSettings.uuid(this.uuid.getText());
		// The identifier string is what gets persisted, not the mapper object.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem())
				.identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * getResponseMapper throws if the stored format matches no mapper, so loading a configuration
	 * with an unknown format fails here.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		this.nodeSettings.loadSettingsFrom(settings);

		this.uuid.setText(this.nodeSettings.uuid());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}
}

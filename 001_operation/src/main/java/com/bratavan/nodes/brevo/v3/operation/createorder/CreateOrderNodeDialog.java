/*
 * Builds the node's settings dialog: one Options tab with a JSON editor for the request body and a
 * drop-down of response mappers. The dialog keeps its own CreateOrderNodeSettings instance between
 * the widgets and the stored settings. On load, stored values go into that instance and then into
 * the widgets. On save, widget values are copied back, validated, and only then written out.
 */
package com.bratavan.nodes.brevo.v3.operation.createorder;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateOrderNodeDialog extends NodeDialogPane
{
	private final CreateOrderNodeSettings nodeSettings = new CreateOrderNodeSettings();

	// === COMPONENTS ===
	// === OPTIONS TAB ===
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;
	// === OPTIONS TAB END ===
	// === COMPONENTS END ===

	CreateOrderNodeDialog()
	{
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel()
	{
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding its first component.
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		// "body"
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so the editor and the combo box both sit in
		// column 2.
		panel.add(new JLabel(""), gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		// Fill is HORIZONTAL only, so this preferred size is what gives the editor its height.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, gbc);

		// "resultFormat"
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// This is the same MAPPERS array that getResponseMapper searches, so any selection maps
		// back to a known identifier.
		resultFormat = new JComboBox<>(CreateOrderNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, gbc);
		// "resultFormat" END

		gbc.gridy++;

		return panel;
	}

	private void updateComponents()
	{

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO nodeSettings) throws InvalidSettingsException
	{
		this.nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier is stored; loadSettingsFrom turns it back into a mapper
		// object.
		this.nodeSettings.resultFormat(
			((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty result format throws
		// InvalidSettingsException and nothing is saved.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(nodeSettings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO nodeSettings, PortObjectSpec[] specs)
		throws NotConfigurableException
	{
		// getResponseMapper, used just below, throws NoSuchElementException if the loaded
		// identifier matches no entry in MAPPERS.
		this.nodeSettings.loadSettingsFrom(nodeSettings);

		// "body"
		body.getTextArea().setText(this.nodeSettings.body());

		// "resultFormat"
		resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		updateComponents();
	}
}

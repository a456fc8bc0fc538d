/*
 * Builds the node's configuration dialog: one Options tab with three labelled rows for the child
 * identifier, a JSON body editor and the result format. Values move between the widgets and a
 * private settings object, which reads from and writes to the node settings. Saving validates
 * first, so an invalid entry raises InvalidSettingsException and nothing is written.
 */
package com.bratavan.nodes.brevo.v3.operation.associateiptochild;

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
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AssociateIpToChildNodeDialog extends NodeDialogPane {

	/**
	 * Dialog-local copy of the settings, filled in loadSettingsFrom and overwritten from the
	 * widgets on each save; it shares no state with the model's instance.
	 */
	private final AssociateIpToChildNodeSettings nodeSettings = new AssociateIpToChildNodeSettings();

	private JTextField childIdentifier;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	AssociateIpToChildNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell, so each row below resets gridx,
		// weightx, fill and anchor; otherwise a label would inherit the stretching of the previous
		// field.
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
		panel.add(childIdentifierLabel, c);
		// Each row has three columns: the label right-aligned in column 0, an empty spacer label
		// in column 1, and the input in column 2, the only column with weightx 1, which takes the
		// extra width.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		childIdentifier = new JTextField(30);
		panel.add(childIdentifier, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle("text/json");
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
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
		// The combo lists the fixed mapper array, so it starts with the first mapper selected and
		// every item can be cast to ResponseMapper on save.
		resultFormat = new JComboBox<>(AssociateIpToChildNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.childIdentifier(this.childIdentifier.getText());
		nodeSettings.body(this.body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// An empty identifier or body, or a body that fails the schema, stops the save here before
		// anything reaches the settings object.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		childIdentifier.setText(nodeSettings.childIdentifier());
		body.getTextArea().setText(nodeSettings.body());
		// The stored format string is resolved to a mapper instance; getResponseMapper throws if
		// no mapper has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}

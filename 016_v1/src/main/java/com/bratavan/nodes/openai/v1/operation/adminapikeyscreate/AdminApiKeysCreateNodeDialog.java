/*
 * Builds the settings dialog for the admin-API-key create node: a single Options tab holding a
 * JSON editor for the request body and a combo box that picks how the response becomes a table.
 * Values pass through a private AdminApiKeysCreateNodeSettings instance. loadSettingsFrom fills
 * that instance from stored settings and copies its values into the widgets. saveSettingsTo copies
 * the widgets back, validates, then writes. Both methods use the widgets made by
 * createOptionsPanel in the constructor, so the panel must exist before either is called.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyscreate;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

/**
 * Extension of <code>Node Dialog</code> for <code>Admin Api Keys Create</code> node.
 *
 * Contains also arguments and options interface mapping.
 */
class AdminApiKeysCreateNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between the widgets and the stored settings; the same instance is refilled on
	 * every load and save.
	 */
	private final AdminApiKeysCreateNodeSettings nodeSettings = new AdminApiKeysCreateNodeSettings();
	/**
	 * The editor is kept as its scroll pane; the text itself is reached through getTextArea().
	 */
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	AdminApiKeysCreateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out two rows on a three-column grid: a right-aligned label in column 0, an empty spacer
	 * in column 1, and the input in column 2. Only the input has weightx 1, so it takes all extra
	 * width.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		final int offset = 10;
		panel.setBorder(BorderFactory.createEmptyBorder(offset, offset, offset, offset));

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridy = 0;

		// The single GridBagConstraints object is reused for every component, so each row resets
		// gridx, weightx, fill and anchor; without this the previous row's values would carry
		// over.
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		// The empty label keeps column 1 occupied, so the inputs of both rows line up in column 2.
		panel.add(new JLabel(""), gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea bodyJsonField = new RSyntaxTextArea();
		bodyJsonField.setCodeFoldingEnabled(true);
		// The "text/json" style gives the body editor JSON highlighting, which works together with
		// the code folding enabled above.
		bodyJsonField.setSyntaxEditingStyle("text/json");
		bodyJsonField.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyJsonField);
		// Preferred size of 400 by 300 pixels; because fill is HORIZONTAL, only the width
		// stretches with the dialog.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, gbc);
		gbc.gridy++;

		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The combo items are the shared MAPPERS array, so a selected item can be compared
		// directly with the object returned by getResponseMapper.
		resultFormat = new JComboBox<>(AdminApiKeysCreateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, gbc);
		gbc.gridy++;

		return panel;
	}

	/**
	 * Empty hook run at the end of loadSettingsFrom.
	 */
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before the write means an empty result format raises InvalidSettingsException
		// and nothing is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper resolves the stored identifier to one of the MAPPERS objects; it
		// throws NoSuchElementException if no entry matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}

/*
 * Builds a KNIME node configuration dialog and moves values between its widgets and one
 * UpdateEnvironmentNodeSettings instance. The constructor lays out a single Options tab with three
 * rows: an ID text field, a JSON-highlighted body editor and a result-format chooser. When the
 * framework opens the dialog, loadSettingsFrom fills the shared settings object and copies its
 * values into the widgets. On apply, saveSettingsTo copies the widgets back into that object,
 * validates it, and only then writes it out.
 */
package com.bratavan.nodes.runner.operation.updateenvironment;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateEnvironmentNodeDialog extends NodeDialogPane {

	/**
	 * Holds the values between a load and a save; both overridden methods go through this one
	 * instance rather than moving data between widgets and framework settings directly.
	 */
	private final UpdateEnvironmentNodeSettings nodeSettings = new UpdateEnvironmentNodeSettings();

	private JTextField id;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateEnvironmentNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		// Every cell gets 2 px on each side, so neighbouring components end up 4 px apart, inside
		// the 10 px empty border around the whole grid.
		c.insets = new Insets(2, 2, 2, 2);

		// Each row has three columns: a right-aligned label with weight 0, a spacer, and an input
		// with weight 1 that takes all extra width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("ID:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so the input always sits in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.id = new JTextField(30);
		panel.add(this.id, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		org.fife.ui.rsyntaxtextarea.RSyntaxTextArea textArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(org.fife.ui.rsyntaxtextarea.SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		// Only the scroll pane is kept as a field; the text is reached through getTextArea when
		// loading and saving.
		this.body = new RTextScrollPane(textArea);
		this.body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);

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
		// The choices come from the settings class's MAPPERS array, and the renderer controls how
		// each mapper is displayed.
		this.resultFormat = new JComboBox<ResponseMapper>(UpdateEnvironmentNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Widget values go into the settings object first, because validateSettings checks that
		// object and not the widgets.
		this.nodeSettings.id(this.id.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		// Only the selected mapper's identifier is stored, not the mapper object.
		this.nodeSettings.resultFormat(
				((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());

		// If this throws InvalidSettingsException, the write below is skipped and the framework
		// settings stay unchanged.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// The stored values are read into the shared object before any widget changes, so the
		// widgets show the last saved state.
		this.nodeSettings.loadSettingsFrom(settings);
		this.id.setText(this.nodeSettings.id());
		this.body.getTextArea().setText(this.nodeSettings.body());
		// For a non-editable JComboBox, the selection changes only if this mapper equals one of
		// the MAPPERS entries; otherwise the previous choice stays.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		updateComponents();
	}

}

/*
 * Builds the configuration dialog for the node that registers a service hook. It has a single
 * "Options" tab with rows for the organization and project id or slug, a JSON body editor and a
 * result-format chooser. On load, the widgets are filled from a
 * RegisterANewServiceHookNodeSettings object that has read the stored settings. On save, the
 * widget values are copied back into that object, validated, and only then written, so invalid
 * input stops the dialog from applying.
 */
package com.bratavan.nodes.sentry.v0.operation.registeranewservicehook;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RegisterANewServiceHookNodeDialog extends NodeDialogPane {
	/**
	 * A dialog-local settings instance used only to move values between the settings store and the
	 * widgets. It is separate from the model's instance.
	 */
	private final RegisterANewServiceHookNodeSettings nodeSettings;
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;
	
	RegisterANewServiceHookNodeDialog() {
		nodeSettings = new RegisterANewServiceHookNodeSettings();
		
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
	    final JPanel panel = new JPanel(new GridBagLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    // One GridBagConstraints object is reused for every row. Each row therefore resets gridx,
	    // weightx, fill and anchor before adding its label, or the previous row's values would
	    // carry over.
	    final GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		   
		// Column 1 holds an empty label as a spacer between the right-aligned label and the
		// editor.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		   
		c.gridx++;
		// weightx 1 with horizontal fill lets only the editor column take up extra width when the
		// dialog grows.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		   
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		   
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		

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
		// A JSON-highlighting editor with code folding. Its preferred size of 400 by 300 keeps the
		// body row taller than the single-line fields.
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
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
		// The combo box holds the mapper objects themselves, and the custom renderer supplies the
		// text shown for each one.
		resultFormat = new JComboBox<>(RegisterANewServiceHookNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		

		c.gridy++;

		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Copies every widget into the settings before validating, so validateSettings checks
		// exactly what the user entered.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.body(body.getTextArea().getText());
		// Only the identifier string of the selected mapper is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before the write. An InvalidSettingsException leaves the settings store
		// unchanged and keeps the dialog from applying.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper maps the stored identifier back to a MAPPERS instance. If no mapper
		// matches, it throws NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}

package com.bratavan.nodes.openai.v1.operation.createvectorstorefile;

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

/**
 * <code>NodeDialog</code> for the "CreateVectorStoreFile" node.
 */
class CreateVectorStoreFileNodeDialog extends NodeDialogPane {

	/**
    * Allows the node dialog pane to set all settings in the settings parameter object at once
    */
   private final CreateVectorStoreFileNodeSettings nodeSettings = new CreateVectorStoreFileNodeSettings();

	// Node dialog components
	private JComboBox<String> openAIBeta;
	private JTextField vectorStoreId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will show
	 * up when double clicking on a node in KNIME Analytics Platform.
	 */
	CreateVectorStoreFileNodeDialog() {
		// The dialog has a single tab; every setting is on it.
		addTab("Options", createOptionsPanel());
	}

   // Node dialog helper methods definitions

	/**
	 * Creates the 'Options' tab of the node dialog panel
	 */
	private Component createOptionsPanel() {
		// Each row has three columns: a right-aligned label, an empty spacer, and an input that
		// takes the spare width.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		// Puts a 2-pixel gap around every cell.
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0; // first row
		// add a label
		c.gridx = 0;
		// Labels get no extra width, so all spare space goes to the inputs in the third column.
		c.weightx = 0; // keep component size
		c.fill = GridBagConstraints.NONE; // keep component size
		c.anchor = GridBagConstraints.EAST; // align the label to the right
		LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		panel.add(openAIBetaLabel, c);
		// add a tab spacer
		c.gridx++; // next column
		c.anchor = GridBagConstraints.WEST; // align to the left
		panel.add(new JLabel(""), c);
		// add the input field
		c.gridx++; // next column
		c.weightx = 1; // take all available space
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices come from the settings class, so a value saved there is always one the combo
		// box can show.
		openAIBeta = new JComboBox<>(CreateVectorStoreFileNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, c);
		c.gridy++; // next row

		// add a label
		c.gridx = 0;                           // first column
		c.weightx = 0;                         // keep component size
		c.fill = GridBagConstraints.NONE;      // keep component size
		c.anchor = GridBagConstraints.EAST;    // align the label to the right
		var vectorStoreIdLabel = new LabelButton("Vector Store Id:");
		panel.add(vectorStoreIdLabel, c);
		// add a tab spacer
		c.gridx++;                             // next column
		c.anchor = GridBagConstraints.WEST;    // align to the left
		panel.add(new JLabel(""), c);
		// add the input field
		c.gridx++;                             // next column
		c.weightx = 1;                         // take all available space
		c.fill = GridBagConstraints.HORIZONTAL;
		vectorStoreId = new JTextField(30);
		panel.add(vectorStoreId, c);
		c.gridy++;                             // next row

		// add a label
		c.gridx = 0;                           // first column
		c.weightx = 0;                         // keep component size
		c.fill = GridBagConstraints.NONE;      // keep component size
		c.anchor = GridBagConstraints.EAST;    // align the label to the right
		var bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		// add a tab spacer
		c.gridx++;                             // next column
		c.anchor = GridBagConstraints.WEST;    // align to the left
		panel.add(new JLabel(""), c);
		// add the input field
		c.gridx++;                             // next column
		c.weightx = 1;                         // take all available space
		c.fill = GridBagConstraints.HORIZONTAL;
		var rSyntaxTextArea = new RSyntaxTextArea();
		rSyntaxTextArea.setCodeFoldingEnabled(true);
		rSyntaxTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		rSyntaxTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(rSyntaxTextArea);
		// Without a preferred size the editor starts very small, because GridBagLayout sizes it
		// from its content.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		c.gridy++; // next row

		c.gridx = 0;                           // first column
		c.weightx = 0;                         // keep component size
      c.fill = GridBagConstraints.NONE;      // keep component size
      c.anchor = GridBagConstraints.EAST;    // align the label to the right
      panel.add(new LabelButton("Result Format:"), c);
		// add a tab spacer
      c.gridx++;                             // next column
      c.anchor = GridBagConstraints.WEST;    // align to the left
      panel.add(new JLabel(""), c);
		// add the input field
      c.gridx++;                             // next column
      c.weightx = 1;                         // take all available space
      c.fill = GridBagConstraints.HORIZONTAL;
      resultFormat = new JComboBox<>(CreateVectorStoreFileNodeSettings.MAPPERS);
      // The renderer draws mapper objects, since the combo box holds ResponseMapper instances
      // rather than strings.
      resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
      panel.add(resultFormat, c);
      c.gridy++; // next row

      return panel;
	}

	/**
	 * Call this method to enable or disable components depending on each other
	 */
	private void updateComponents() {

	}

   // Node dialog method definitions

	/**
	 * Read settings from the dialog components and saves them to the settings parameter object.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// All fields are copied into the shared settings object before it is validated as a whole.
		this.nodeSettings.openAIBeta((String) this.openAIBeta.getSelectedItem());
		this.nodeSettings.vectorStoreId(this.vectorStoreId.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		// Only the mapper's identifier is stored, so the settings keep a plain string rather than
		// the mapper object.
		this.nodeSettings.resultFormat(this.resultFormat.getItemAt(this.resultFormat.getSelectedIndex()).identifier());
		// Validation runs before saving. A failure throws InvalidSettingsException, so invalid
		// values are never written.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Loads the settings parameter object as read from the node model and sets them
	 * in the GUI components.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// The settings object is loaded first, so that the components below are filled from its
		// values, including defaults.
		this.nodeSettings.loadSettingsFrom(settings);
		this.openAIBeta.setSelectedItem(this.nodeSettings.openAIBeta());
		this.vectorStoreId.setText(this.nodeSettings.vectorStoreId());
		this.body.getTextArea().setText(this.nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches none of MAPPERS.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
      updateComponents();
	}
}

/*
 * Builds the KNIME configuration dialog for the law book PATCH node. It has one Options tab with
 * grid rows for the numeric id, a JSON body editor, the accept response type and the result format
 * mapper. A private settings object acts as a buffer: loadSettingsFrom fills it from stored
 * settings and pushes its values into the widgets, while saveSettingsTo copies widget values back,
 * validates them and writes them out. Changing the response type re-filters the result format list
 * to the mappers that support that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookspartialupdate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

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
 * <code>NodeDialog</code> for the law books partial update node.
 */
class LawBooksPartialUpdateNodeDialog extends NodeDialogPane {
    
	/**
	 * Separate instance from the model's settings; it only carries values between the widgets and
	 * NodeSettings, so it holds no state the model sees.
	 */
	private final LawBooksPartialUpdateNodeSettings nodeSettings = new LawBooksPartialUpdateNodeSettings();
    
	private JSpinner id;
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New pane for configuring the node dialog.
     */
	LawBooksPartialUpdateNodeDialog() {
        // The widgets are created here once, before any load or save, so loadSettingsFrom and
        // saveSettingsTo can rely on the fields being non-null.
        this.addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	
    	GridBagConstraints c = new GridBagConstraints();
    	// Each row uses three columns: a right-anchored label at gridx 0, an empty spacer label at
    	// gridx 1, and the editor at gridx 2, which takes all extra width through weightx 1.
    	c.insets = new Insets(2, 2, 2, 2);
    	
    	// ID
    	
    	c.gridy = 0;
    	
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
    	panel.add(idLabel, c);

    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
    	// The empty label fills the middle column so that every editor lines up in column 2.
    	panel.add(new JLabel(), c);
    	
    	c.gridx++;
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	// The minimum and maximum from the settings are null, so SpinnerNumberModel leaves the id
    	// unbounded; it starts at the default 0 and steps by 1.
    	id = new JSpinner(new SpinnerNumberModel(
				LawBooksPartialUpdateNodeSettings.ID_DEFAULT_VALUE,
				LawBooksPartialUpdateNodeSettings.ID_MINIMUM_VALUE,
				LawBooksPartialUpdateNodeSettings.ID_MAXIMUM_VALUE,
    			Integer.valueOf(1)));
    	panel.add(id, c);
    	
    	// Body
    	
    	c.gridy++;
    	
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
    	panel.add(bodyLabel, c);

    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(), c);
    	
    	c.gridx++;
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    	textArea.setAntiAliasingEnabled(true);
    	// The scroll pane is the stored field; load and save reach the text through getTextArea().
    	body = new RTextScrollPane(textArea);
    	body.setPreferredSize(new Dimension(400, 300));
    	panel.add(body, c);

		// Response Type
		
    	c.gridy++;
    	
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);

    	c.gridx++;
    	panel.add(new JLabel(), c);
    	
    	c.gridx++;
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	responseType = new JComboBox<>(LawBooksPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
    	// Every selection change of the response type rebuilds the result format list through
    	// updateComponents.
    	responseType.addActionListener(e -> updateComponents());
    	panel.add(responseType, c);

    	// Result Format
		
    	c.gridy++;
    	
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(), c);
    	
    	c.gridx++;
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	// At first the list holds every entry of MAPPERS, unfiltered, until updateComponents runs.
    	resultFormat = new JComboBox<>(LawBooksPartialUpdateNodeSettings.MAPPERS);
    	resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    	panel.add(resultFormat, c);

    	c.gridy++;
    	
		return panel;
    }
    
    private void updateComponents() {
		// The selection is kept before clearing because removeAllItems drops it. If that mapper is
		// no longer supported, setSelectedItem on this non-editable combo box changes nothing, and
		// the first supported mapper, which was selected automatically when it was added, stays
		// selected.
		Object previousSelection = resultFormat.getSelectedItem();
    	resultFormat.removeAllItems();
    	for (ResponseMapper mapper : LawBooksPartialUpdateNodeSettings.MAPPERS) {
			// The cast works because the response type combo box is filled only from
			// RESPONSE_TYPE_VALUES strings.
			boolean isSupported = mapper.supportsResponseType((String) responseType.getSelectedItem());
			if (isSupported)
				resultFormat.addItem(mapper);
		}
		resultFormat.setSelectedItem(previousSelection);
	}

    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner model holds Integer values, so the cast unboxes to int.
		nodeSettings.id((int) id.getValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the mapper's identifier is stored; the settings later find the mapper again by
		// matching this identifier against MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing. If the result format is empty, InvalidSettingsException
		// is thrown and nothing is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/*
     * (non-Javadoc)
     * @see
     * org.knime.core.node.NodeDialogPane#loadSettingsFrom(org.knime.core.node.
     * NodeSettingsRO, org.knime.core.node.port.PortObjectSpec[])
     */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Keys that are missing from the stored settings fall back to the defaults of the settings
		// class.
		nodeSettings.loadSettingsFrom(settings);
		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper throws if the stored identifier matches no mapper. The loaded mapper
		// is selected first so that updateComponents keeps it when it rebuilds the list.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Re-runs the filter so the list matches the loaded response type, restoring the loaded
		// mapper when it is supported.
		updateComponents();
	}
}

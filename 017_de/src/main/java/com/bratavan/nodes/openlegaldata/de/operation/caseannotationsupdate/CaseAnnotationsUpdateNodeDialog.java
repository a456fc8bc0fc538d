/*
 * Builds the Swing options tab for configuring a PUT that updates one case annotation, and moves
 * values between its widgets and a CaseAnnotationsUpdateNodeSettings instance. Loading fills the
 * settings object from the stored node settings and then pushes each value into a widget. Saving
 * copies each widget back into the same object, validates it, and writes it out. Changing the
 * response type rebuilds the result-format list so that it offers only mappers that support the
 * chosen type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsupdate;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CaseAnnotationsUpdate" Node.
 * 
 */
class CaseAnnotationsUpdateNodeDialog extends NodeDialogPane {
	
	/**
	 * Staging copy shared by load and save: the dialog never writes stored settings directly, only
	 * through this object, so the keys and defaults stay defined in one place.
	 */
	private final CaseAnnotationsUpdateNodeSettings nodeSettings = new CaseAnnotationsUpdateNodeSettings();
	
	private JSpinner id;
	
	private RTextScrollPane body;
	
	private JComboBox<String> responseType;
	
	private JComboBox<ResponseMapper> resultFormat;
	
	/**
	 * New pane for configuring the CaseAnnotationsUpdate node dialog.
	 */
	CaseAnnotationsUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	@SuppressWarnings("unused")
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); 
	
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2); 
		c.gridy = 0; // row
		c.gridx = 0; // column
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// Each row starts in column 0 with a right-aligned label that does not stretch; the editor
		// in column 2 gets weightx 1 and horizontal fill, so it takes up all the extra width.
		c.anchor = GridBagConstraints.EAST;
		
		{
			// parameter: Id
			var label = new LabelButton("Id:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// A blank label fills column 1 in every row so that every editor lands in column 2 and
			// the rows line up.
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The minimum and maximum are null in the settings class, and SpinnerNumberModel
			// treats null bounds as unbounded; the step is 1.
			id = new JSpinner(new SpinnerNumberModel( 
					CaseAnnotationsUpdateNodeSettings.ID_DEFAULT_VALUE, 
					CaseAnnotationsUpdateNodeSettings.ID_MINIMUM_VALUE, 
					CaseAnnotationsUpdateNodeSettings.ID_MAXIMUM_VALUE, 
					Integer.valueOf(1)));
			panel.add(id, c);
		}
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		{
			// parameter: Body
			var label = new LabelButton("Body:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			RSyntaxTextArea ta = new RSyntaxTextArea();
			ta.setCodeFoldingEnabled(true);
			ta.setSyntaxEditingStyle("text/json"); // SyntaxConstants
			ta.setAntiAliasingEnabled(true);
			
			// The scroll pane is kept rather than the text area, so save and load reach the text
			// through getTextArea().
			body = new RTextScrollPane(ta);
			body.setPreferredSize(new Dimension(400, 300));
			panel.add(body, c);
		}
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		{
			// parameter: Response Type
			panel.add(new JLabel("Response Type:"), c);
			c.gridx++;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			responseType = new JComboBox<>(CaseAnnotationsUpdateNodeSettings.RESPONSE_TYPE_VALUES);
			// Each change of response type refilters the result-format combo through
			// updateComponents.
			responseType.addActionListener((e) -> updateComponents());
			panel.add(responseType, c);
		}
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		{
			// parameter: Result Format
			var label = new LabelButton("Result Format:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Starts with every mapper; updateComponents narrows the list once a response type is
			// selected or loaded.
			resultFormat = new JComboBox<>(CaseAnnotationsUpdateNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}
	
		c.gridy++;
		return panel;
	}
	
	/**
	 * Rebuilds the result-format list with only the mappers that accept the selected response
	 * type. It fires events only on resultFormat, so it does not trigger itself again.
	 */
	private void updateComponents() {
		var previousSelection = resultFormat.getSelectedItem();
	
		resultFormat.removeAllItems();
		for (var mapper : CaseAnnotationsUpdateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
	
		// restore previous selection
		resultFormat.setSelectedItem(previousSelection);
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(((Integer) id.getValue()).intValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// The selected mapper is stored by its identifier string, which the settings later match
		// back in getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before anything is written, so a missing result format raises
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		responseType.setSelectedItem(nodeSettings.responseType());
		// The mapper is looked up from the loaded identifier and selected before the list is
		// filtered.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Filters the format list for the loaded response type; the format selected just above
		// survives the filtering when it is compatible.
		updateComponents();
	}
}

/*
 * Builds the node's single Options tab: a JSON editor for the request body, a checkbox that
 * decides whether that body is sent, and a combo box of response mappers. Values pass through a
 * private CreateDomainNodeSettings instance. loadSettingsFrom fills it and copies each value into
 * the widgets. saveSettingsTo copies the widgets back, validates and writes. Both the checkbox and
 * its label call updateComponents to keep the editor's enabled state matched to the checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.createdomain;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateDomainNodeDialog extends NodeDialogPane {

	/**
	 * Buffer between the widgets and NodeSettings; every load and every save overwrites all three
	 * of its values, so nothing carries over from an earlier opening.
	 */
	private final CreateDomainNodeSettings nodeSettings = new CreateDomainNodeSettings();

    private RTextScrollPane body;
    private JCheckBox bodyEnabled;
    private JComboBox<ResponseMapper> resultFormat;
    
    CreateDomainNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: labels anchored east in column 0, a checkbox or spacer in
     * column 1, and the input in column 2. Only column 2 gets weightx 1, so it takes any extra
     * width.
     */
    private Component createOptionsPanel() {
    	
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener(e -> updateComponents());
        // In Swing, setSelected fires no action event, so clicking the label has to call
        // updateComponents itself to refresh the editor.
        bodyLabel.addActionListener(e -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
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
        // The empty label fills the checkbox column so the combo box lines up under the editor.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CreateDomainNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;

        return panel;
    }

    /**
     * Enables the scroll pane holding the editor only while the checkbox is ticked; the text is
     * kept either way and is still saved.
     */
    private void updateComponents() {
        body.setEnabled(bodyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    	nodeSettings.body(body.getTextArea().getText());
    	nodeSettings.bodyEnabled(bodyEnabled.isSelected());
    	// The combo box is built from MAPPERS and is not editable, so the cast holds; only the
    	// mapper's identifier is stored.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        // getResponseMapper returns an element of MAPPERS, which are the same instances the combo
        // box was built from, so the selection finds them.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}

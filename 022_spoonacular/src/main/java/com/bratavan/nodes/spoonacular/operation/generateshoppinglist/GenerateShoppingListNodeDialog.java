/*
 * Shows a single "Options" tab where the user edits the username, start date, end date, hash, body
 * and result format that the node uses for its request. Loading copies the stored settings into a
 * private settings holder and then into the text fields and the combo box. Saving goes the other
 * way: it reads the widgets into the holder, validates the holder and only then writes it out. The
 * holder is the state both directions share, so each save rebuilds it from the current widget
 * contents.
 */
package com.bratavan.nodes.spoonacular.operation.generateshoppinglist;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "Generate Shopping List" Node.
 *
 */
class GenerateShoppingListNodeDialog extends NodeDialogPane {

    /**
     * Shared by loadSettingsFrom and saveSettingsTo. Load fills it from the stored settings before
     * the widgets read it, and save fills it from the widgets before writing it out.
     */
    private final GenerateShoppingListNodeSettings nodeSettings;
    
    private JTextField username;
    private JTextField startDate;
    private JTextField endDate;
    private JTextField hash;
    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node dialog.
     */
    GenerateShoppingListNodeDialog() {
        nodeSettings = new GenerateShoppingListNodeSettings();

        // The panel is built once, here. Later loads only change the widgets' contents, so every
        // field must already exist before loadSettingsFrom is called.
        final Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // One constraints object is reused for every row, so each row resets weightx, fill and
        // anchor before adding its label. Otherwise the previous field's horizontal fill and
        // weight would carry over to the next label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, c);
        // Column 1 holds an empty label as a spacer. Column 2 gets weightx 1.0 and horizontal
        // fill, so only the input field widens when the dialog is resized.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, c);
        // Moving to the next row means incrementing gridy and resetting gridx to 0; each row ends
        // this way.
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton endDateLabel = new LabelButton("End Date:");
        panel.add(endDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        hash = new JTextField(30);
        panel.add(hash, c);
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, c);
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come straight from the settings class's mapper array, so the combo box holds
        // the same instances that getResponseMapper returns and setSelectedItem can match them on
        // load. Because the array is not empty, the first mapper starts out selected.
        resultFormat = new JComboBox<>(GenerateShoppingListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    
    /**
     * Left empty. loadSettingsFrom calls it last, so any widget state that depends on the loaded
     * values belongs here.
     */
    private void updateComponents() {
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
    	nodeSettings.username(username.getText());
    	nodeSettings.startDate(startDate.getText());
    	nodeSettings.endDate(endDate.getText());
    	nodeSettings.hash(hash.getText());
    	nodeSettings.body(body.getText());
    	// The combo box stores mapper objects, but the settings keep only the mapper's identifier
    	// string, which getResponseMapper later resolves back to a mapper.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	// Validation runs before anything is written. An empty username, start date, end date or
    	// hash aborts the save with an InvalidSettingsException and nothing is stored; the body
    	// field is not checked.
    	nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into the holder first lets missing keys fall back to the defaults, which are
        // null for the text fields; setText with null leaves the field empty.
        nodeSettings.loadSettingsFrom(settings);
        
        username.setText(nodeSettings.username());
        startDate.setText(nodeSettings.startDate());
        endDate.setText(nodeSettings.endDate());
        hash.setText(nodeSettings.hash());
        body.setText(nodeSettings.body());
        // getResponseMapper looks the stored identifier up in MAPPERS and throws
        // NoSuchElementException when none matches, which would end the load at this line.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // React on changed settings as appropriate
        updateComponents();
    }
}

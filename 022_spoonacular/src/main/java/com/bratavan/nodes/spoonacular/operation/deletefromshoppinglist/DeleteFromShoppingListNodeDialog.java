/*
 * Builds the Swing options form for the delete-from-shopping-list node and moves its values to and
 * from KNIME settings. The constructor builds the panel first, so every widget field is set before
 * KNIME calls loadSettingsFrom or saveSettingsTo. Saving copies each widget into a settings
 * holder, validates it and only then writes it out. Loading fills the holder from the stored
 * settings and then pushes each value back into its widget. The holder only converts values; while
 * the dialog is open, the widgets hold the current state.
 */
package com.bratavan.nodes.spoonacular.operation.deletefromshoppinglist;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "DeleteFromShoppingList" Node.
 *
 */
class DeleteFromShoppingListNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder shared by load and save; it is overwritten on every call, so it never holds
     * state the widgets lack.
     */
    private final DeleteFromShoppingListNodeSettings nodeSettings = new DeleteFromShoppingListNodeSettings();

    private JTextField username;
    private JSpinner id;
    private JTextField hash;
    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when double clicking on a node in KNIME
     * Analytics Platform.
     */
    DeleteFromShoppingListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows in a three-column grid: a right-aligned label, an empty spacer, and an
     * input that stretches horizontally. Each row resets gridx, weightx, fill and anchor before
     * adding its label, so the stretch settings of the previous row's input do not carry over.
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
        final LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so every input lines up in the third column.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;        
        this.username = new JTextField(30);
        panel.add(this.username, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the SpinnerNumberModel unbounded, so any int is accepted,
        // starting at 0 with a step of 1.
        this.id = new JSpinner(new SpinnerNumberModel(DeleteFromShoppingListNodeSettings.ID_DEFAULT_VALUE, DeleteFromShoppingListNodeSettings.ID_MINIMUM_VALUE, DeleteFromShoppingListNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.id, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;        
        this.hash = new JTextField(30);
        panel.add(this.hash, c);
        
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;        
        this.body = new JTextField(30);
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers exactly the entries of the settings' mapper array, drawn by the ResponseMapper
        // cell renderer.
        this.resultFormat = new JComboBox<>(DeleteFromShoppingListNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }
    
    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.username(this.username.getText());
        // The model was built from Integer values, so getValue returns an Integer and the cast
        // holds.
        nodeSettings.id(((Integer)this.id.getValue()).intValue());
        nodeSettings.hash(this.hash.getText());
        nodeSettings.body(this.body.getText());
        // Only the mapper's identifier string is stored; getResponseMapper later turns it back
        // into the object by matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty username, hash or result format throws here,
        // and nothing incomplete is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the holder's defaults, so older or empty settings still load.
        nodeSettings.loadSettingsFrom(settings);
        this.username.setText(nodeSettings.username());
        this.id.setValue(nodeSettings.id());
        this.hash.setText(nodeSettings.hash());
        this.body.setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when no mapper carries the stored
        // identifier, so loading fails rather than showing a blank selection.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}

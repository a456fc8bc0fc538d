/*
 * Builds the node's one-tab configuration dialog and moves values between its Swing widgets and an
 * AddToShoppingListNodeSettings instance. The constructor lays out four rows (username, hash, JSON
 * body editor and result format) in a three-column grid. loadSettingsFrom fills the settings
 * object from the stored settings and then copies each value into a widget. saveSettingsTo goes
 * the other way: it copies the widget contents into the settings object, validates them and only
 * then writes them out. The settings object is kept in a field and reused, so between calls it
 * holds the last values loaded or saved.
 */
package com.bratavan.nodes.spoonacular.operation.addtoshoppinglist;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
 * <code>NodeDialog</code> for the "AddToShoppingList" Node.
 */
class AddToShoppingListNodeDialog extends NodeDialogPane {

    /**
     * This instance is separate from the node model's own; the two meet only through the
     * serialized NodeSettings, so both sides share keys and defaults by using the same class.
     */
    private final AddToShoppingListNodeSettings nodeSettings = new AddToShoppingListNodeSettings();

    /**
     * These widgets are created by createOptionsPanel, which the constructor calls, so they exist
     * before the framework calls loadSettingsFrom or saveSettingsTo.
     */
    private JTextField username;
    private JTextField hash;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    AddToShoppingListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses the same three columns: a right-aligned LabelButton in column 0, an empty
     * spacer in column 1 and the input in column 2. Only the input gets weightx 1 and horizontal
     * fill, so any extra width goes to the inputs.
     */
    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is changed and reused for every cell; GridBagLayout copies it on
        // each add, so every row resets gridx, weightx, fill and anchor before placing its label.
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        // Username
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty spacer fills column 1 so that the input lands in column 2 on every row.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        username = new JTextField(30);
        panel.add(username, c);

        // Hash
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        hash = new JTextField(30);
        panel.add(hash, c);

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
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The body editor gets JSON highlighting and code folding; its scroll pane asks for
        // 400x300 but, with fill still HORIZONTAL, it only stretches in width.
        RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);

        body = new RTextScrollPane(bodyArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton formatLabel = new LabelButton("Result Format:");
        panel.add(formatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The items are the same ResponseMapper objects held in the settings class, so the mapper
        // returned by getResponseMapper during loading matches an entry in this list.
        resultFormat = new JComboBox<>(AddToShoppingListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The chosen mapper is stored as its identifier string, not as the object. The box is
        // filled from a non-empty array, so it starts with its first item selected.
        nodeSettings.username(username.getText());
        nodeSettings.hash(hash.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException here stops
        // the dialog from applying and no settings are stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        // Keys missing from the stored settings fall back to the defaults in the settings class,
        // so each widget gets either the stored value or the default.
        nodeSettings.loadSettingsFrom(settings);

        username.setText(nodeSettings.username());
        hash.setText(nodeSettings.hash());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
